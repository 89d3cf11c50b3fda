/*
 * Opens one ad page in a WebView, building its address from the id extra of the starting intent.
 * All link loads stay inside the WebView. The spinner shown in onCreate is hidden once a page
 * finishes. The back button closes the activity.
 */
package com.obtevia;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

public class GuangGaoActivity extends BaseActivity implements OnClickListener{
	private WebView  adWebView;
	private RelativeLayout backButton;
	/**
	 * Ad id from the launching intent, used only to build the page URL.
	 */
	private String adId;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//每次加载都显示小菊花，直到网页加载完毕隐藏
		showLoadingDialog();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guang_gao);
		initView();
		// The starting intent must carry extras, since getExtras() is null without them; if the id
		// key is missing, getString gives null and the URL ends in the text null.
		adId = getIntent().getExtras().getString("id");//获取传入的广告id
        // The id is appended with no separator: an id 8 gives GUANGGAO_URL followed directly by 8,
        // so the base URL must already end where the id belongs.
        adWebView.loadUrl(PageUrls.GUANGGAO_URL+adId);
		setWebView();	    
	}

		
		/**
		 * 初始化页面
		 */
	private void initView() {
		adWebView = (WebView) findViewById(R.id.adWebView);
		backButton = (RelativeLayout) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);	
	}
	
	
	/**
	 * 内置浏览器设置
	 */
	private void setWebView() {
		//让WEBVIEW支持JAVASCRIPT操作
		adWebView.getSettings().setJavaScriptEnabled(true);//允许webview顺利加载javascript脚本
		adWebView.getSettings().setDomStorageEnabled(true);//允许webview拥有HTML 5 localStorage接口。
		WebSettings webSettings = adWebView.getSettings();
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
		adWebView.setBackgroundColor(Color.TRANSPARENT);//设置webview的背景色
		adWebView.setVisibility(View.VISIBLE);//显示webview
		// The client is installed after loadUrl in onCreate; the load is asynchronous, so its
		// onPageFinished still runs for this first page and hides the spinner.
		adWebView.setWebViewClient(new adWebViewClient());//WebViewClient帮助WebView去处理一些页面控制和请求通知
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
	
	public class adWebViewClient extends WebViewClient{	
		/**
		 * Returning true after loading keeps every navigation inside this WebView.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			webView.loadUrl(url);
	    	return true;	              
		}
		
		@Override
		public void onPageFinished(WebView webView, String url) {
			super.onPageFinished(webView, url);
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
