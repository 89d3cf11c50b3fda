/*
 * Shows the city picker page in a WebView. As soon as a finished page's URL contains a question
 * mark, the picker passes the query text to the home activity and closes itself. The back button
 * closes the picker without a choice. The spinner shown in onCreate is hidden on every page
 * finish.
 */
package com.obtevia;

import android.annotation.SuppressLint;
import android.content.Intent;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChooseCityActivity extends BaseActivity implements OnClickListener{
	private WebView cityWebView;
	private RelativeLayout backButton;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "加载小菊花");
		//每次加载都显示小菊花，直到网页加载完毕隐藏
		showLoadingDialog();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_city);
	    initView();
	    cityWebView.loadUrl(PageUrls.CITY_URL);	    
	    setWebView();	    
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		cityWebView = (WebView) findViewById(R.id.cityWebView);
		backButton = (RelativeLayout) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
	}
	
	
	/**
	 * 内置浏览器设置
	 */
	private void setWebView() {
		//让WEBVIEW支持JAVASCRIPT操作
		cityWebView.getSettings().setJavaScriptEnabled(true);//允许webview顺利加载javascript脚本
		cityWebView.getSettings().setDomStorageEnabled(true);//允许webview拥有HTML 5 localStorage接口。
		
        // Unlike the other pages, render priority and app cache are not set here.
        WebSettings webSettings = cityWebView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);//可能的值是：WebSettings.LayoutAlgorithm.NORMAL
		webSettings.setLoadWithOverviewMode(true);//设置webview是否是自适应浏览器窗口大小
		webSettings.setUseWideViewPort(true);//支持viewport meta标签
		webSettings.setPluginState(PluginState.ON);//表示支持插件
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//JS支持打开窗口
		webSettings.setAllowFileAccess(true); // 允许webview对文件的操作
		webSettings.setDefaultTextEncodingName("UTF-8"); // 设置WEB的默认文字编码是UTF-8
		cityWebView.setBackgroundColor(Color.TRANSPARENT);//设置webview的背景色
		cityWebView.setVisibility(View.VISIBLE);//显示webview
		cityWebView.setWebViewClient(new cityWebViewClient());//WebViewClient帮助WebView去处理一些页面控制和请求通知
	}
	
	/**
	 * 跳转到首页，并携带当前城市的params
	 */
	public void toHome(String url){
		Intent intent = new Intent(this, MainActivity.class);
		// split takes a regex, so the question mark is escaped; the text after the last ? becomes
		// params, so .../city?cid=3 gives cid=3, while a URL ending in ? yields the part before it
		// because split drops the trailing empty string.
		String[] splitUrl = url.split("\\?");
		Log.d(TAG, "-----params========"+splitUrl[splitUrl.length-1]);
		intent.putExtra("params", splitUrl[splitUrl.length-1]);
		startActivity(intent);
		// Finishing here means the home page is not stacked on top of the picker.
		finish();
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
	
	public class cityWebViewClient extends WebViewClient{	
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			webView.loadUrl(url);
	    	return true;	              
		}
		
		@Override
		public void onPageFinished(WebView webView, String url) {
			super.onPageFinished(webView, url);
			Log.d(TAG, "onPageFinished, 触发的url是===="+url);
			Pattern p = Pattern.compile("\\?");
			Matcher m = p.matcher(url);
			// Any query at all counts as a chosen city, so the first finished page whose URL has a
			// query leaves the picker, even one reached by a plain link.
			if (m.find()){
				Log.d(TAG, "拦截到了，跳转首页===");
				toHome(url);
			}
			//隐藏小菊花
            Log.d(TAG, "取消小菊花开始...");
            // As on the case page, a failed dismiss is tried once more, and a second failure is
            // only logged.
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
