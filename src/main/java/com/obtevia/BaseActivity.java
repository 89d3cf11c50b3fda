/*
 * Gives every page activity one loading spinner and a common WebView setup. The spinner dialog is
 * created lazily on the first showLoadingDialog call and then kept. Subclasses hide it with
 * dismissLoadingDialog when their page finishes loading. onDestroy also dismisses it, so a page
 * closed mid-load leaves no spinner open.
 */
package com.obtevia;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BaseActivity extends AppCompatActivity{
	protected final String TAG = getClass().getSimpleName();//获取本类的类名，用于调试与记录日志
	private ProgressDialog loadingDialg;

	/**
	 * 显示小菊花
	 */
	public void showLoadingDialog(){
		// Only the first call builds and shows the dialog; once the field is set, later calls do
		// nothing, even after a dismiss, so the spinner appears at most once per activity.
		if(loadingDialg == null){
			loadingDialg = new ProgressDialog(this);
			//设置进度条风格
			loadingDialg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loadingDialg.setIndeterminate(false);
			loadingDialg.setCancelable(true);
			loadingDialg.setMessage("正在加载数据");
			if(null != loadingDialg){
				loadingDialg.dismiss();
			}
			loadingDialg.show();
		}
	}
	//隐藏小菊花
	public void dismissLoadingDialog(){
		if (loadingDialg != null) {
			loadingDialg.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		//页面未加载完就关闭时，一并关闭小菊花
		dismissLoadingDialog();
		super.onDestroy();
	}

	/**
	 * 内置浏览器设置，与其它页面相同
	 */
	protected void setUpWebView(WebView webView, WebViewClient client) {
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
		ws.setAppCacheEnabled(true);
		ws.setDomStorageEnabled(true);
		ws.setAllowFileAccess(true);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		ws.setLoadWithOverviewMode(true);
		ws.setUseWideViewPort(true);
		ws.setPluginState(WebSettings.PluginState.ON);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setDefaultTextEncodingName("UTF-8");
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setVisibility(View.VISIBLE);
		webView.setWebViewClient(client);
	}

}
