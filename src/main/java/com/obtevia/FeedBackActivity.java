/*
 * Loads the feedback form into a WebView and hides the loading spinner each time a page finishes.
 * Submission is done by the page's own script: tiJiaoClick calls a JavaScript function named
 * saveFeedBack in the loaded page. The value that function returns is only logged. The back button
 * closes the activity.
 */
package com.obtevia;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class FeedBackActivity extends BaseActivity implements OnClickListener{
	private WebView feedBackWebView;
	private RelativeLayout backButton;	
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//每次加载都显示小菊花，直到网页加载完毕隐藏
		showLoadingDialog();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		initView();
	    feedBackWebView.loadUrl(PageUrls.FEEDBACK_URL);
	    setWebView();
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		feedBackWebView = (WebView) findViewById(R.id.feedBackWebView);
		backButton = (RelativeLayout) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);	
	}
	
	
	/**
	 * 内置浏览器设置
	 */
	private void setWebView() {
		//让WEBVIEW支持JAVASCRIPT操作
		feedBackWebView.getSettings().setJavaScriptEnabled(true);//允许webview顺利加载javascript脚本
		feedBackWebView.getSettings().setDomStorageEnabled(true);//允许webview拥有HTML 5 localStorage接口。
		WebSettings webSettings = feedBackWebView.getSettings();
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setAppCacheEnabled(true);//是否开启webviewcache
		webSettings.setDomStorageEnabled(true);//是否支持DOM STORAGE
		webSettings.setAllowFileAccess(true);//允许文件访问
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);//可能的值是：WebSettings.LayoutAlgorithm.NORMAL
		webSettings.setLoadWithOverviewMode(true);//设置webview是否是自适应浏览器窗口大小
		webSettings.setUseWideViewPort(true);//支持viewport meta标签
		webSettings.setPluginState(PluginState.ON);//表示支持插件
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//JS支持打开窗口
		webSettings.setAllowFileAccess(true); // 允许webview对文件的操作
		webSettings.setDefaultTextEncodingName("UTF-8"); // 设置WEB的默认文字编码是UTF-8
		feedBackWebView.setBackgroundColor(Color.TRANSPARENT);//设置webview的背景色
		feedBackWebView.setVisibility(View.VISIBLE);//显示webview
		feedBackWebView.setWebViewClient(new feedBackWebViewClient());//WebViewClient帮助WebView去处理一些页面控制和请求通知
	}

	/**
	 * 保存用户反馈信息
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void saveFeedBack() {
		// The loaded page must define a global saveFeedBack function for this call to do anything.
		String js = "saveFeedBack()";
		// evaluateJavascript needs API 19, as the TargetApi annotation marks; it runs
		// asynchronously and hands the script's result to the callback as a JSON string on the UI
		// thread.
		feedBackWebView.evaluateJavascript(js, new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String object) {
				Log.d(TAG, "saveFeedBack result=" + object);
			}
		});
	}
	/**
	 * 按钮点击事件
	 */
	public void tiJiaoClick(View v) {
		// Only the submit button is handled; any other view falls through the switch with no
		// effect.
		switch (v.getId()){
			case R.id.tiJiaoBtn:
				saveFeedBack();
				// The success toast is shown right after the script is started, not in the
				// callback, so it appears whatever the page returns.
				Toast.makeText(this, "意见反馈成功.", Toast.LENGTH_SHORT).show();
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		default:
			break;
		}
	}
	
	public class feedBackWebViewClient extends WebViewClient{	
		/**
		 * Returning true after loading the URL keeps links inside this WebView rather than opening
		 * them outside the app.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			webView.loadUrl(url);
	    	return true;	              
		}
		
		@Override
		public void onPageFinished(WebView webView, String url) {
			super.onPageFinished(webView, url);
			// Runs for every finished load; later calls only dismiss an already hidden dialog,
			// since showLoadingDialog never shows it again.
			Log.d(TAG, "onPageFinished, 触发的url是===="+url);
            // A failed dismiss is retried once; the retry's exception is logged.
            try {
                //移除进度框
                dismissLoadingDialog();
            } catch (Exception e) {
            	//失败时再尝试一次
            	try {
            		//移除进度框
            		dismissLoadingDialog();
            	} catch (Exception ex) {
            		Log.e(TAG, "== 取消小菊花出错了: " + ex.toString());
            	}
            }
		}
	}
	
}
