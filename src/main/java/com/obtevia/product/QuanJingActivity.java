/*
 * Shows a panorama page, whose address arrives in the url intent extra, in a WebView with a back
 * button. onCreate raises the loading dialog and finishes at once if isWebUrl rejects the address.
 * Otherwise it loads the address and then configures the WebView. The client keeps links inside
 * the WebView and dismisses the dialog when a page finishes. Unlike the other activities here, it
 * routes no URLs and does not reload in onResume.
 */
package com.obtevia.product;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.obtevia.BaseActivity;
import com.obtevia.R;

/**
 * 全景 Activity
 */
public class QuanJingActivity extends BaseActivity implements View.OnClickListener {
    private WebView quanJingWebView; //全景webView
    private RelativeLayout backButton; // 返回按钮
    private String url; // 全景 url

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        showLoadingDialog(); // 显示小菊花
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quan_jing);
        initView(); // 初始化控件

        // The intent must carry extras; a missing url key yields null, which isWebUrl rejects.
        url = getIntent().getExtras().getString("url"); // 获取传入的全景地址
        if (!isWebUrl(url)) {
            Log.e(TAG, "全景地址无效: " + url);
            // finish() does not end onCreate, so the return is what keeps the rejected address
            // from being loaded.
            finish();
            return;
        }
        // The load is issued before setWebView installs the settings and the client.
        quanJingWebView.loadUrl(url); // 加载页面url
        setWebView(); // 设置 webView
    }

    /**
     * 判断是否为 http/https 地址
     */
    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        quanJingWebView = findViewById(R.id.quanJingWebView);
        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
    }

    /**
     * 设置 webView
     */
    private void setWebView() {
        quanJingWebView.getSettings().setJavaScriptEnabled(true);
        quanJingWebView.getSettings().setDomStorageEnabled(true);

        WebSettings webSettings = quanJingWebView.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setAppCacheEnabled(true);  //开启 Application Caches 功能
        webSettings.setDomStorageEnabled(true); // 能用简单的 JS 在用 HTML5 Web Storage API 在本地存取数据
        webSettings.setAllowFileAccess(true); // 设置是否允许 WebView 使用 File 协议
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);  //排版适应屏幕
        webSettings.setLoadWithOverviewMode(true);//设置可以被显示的屏幕控制
        webSettings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放。大视图模式
        webSettings.setPluginState(WebSettings.PluginState.ON);//支持插件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置是否支持脚本打开窗口,比如点击之后是否开启另外一个netscape窗口获取焦点等操作
        webSettings.setAllowFileAccess(true);
        webSettings.setDefaultTextEncodingName("UTF-8");

        quanJingWebView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        quanJingWebView.setVisibility(View.VISIBLE); // 开启 visibility
        quanJingWebView.setWebViewClient(new quanJingWebViewClient()); // 设置 WebViewClient
    }

    public class quanJingWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 在当前 WebView 中加载链接
            view.loadUrl(url);
            // Returning true after loading the URL keeps every link inside this WebView.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG,"onPageFinished, 触发的url是====" + url);

            // 原生app关闭小菊花
            try {
                dismissLoadingDialog();
            } catch (Exception e) {
                try {
                    // A first failure to dismiss is retried once; a second failure is only logged
                    // and swallowed.
                    dismissLoadingDialog();
                } catch (Exception e1) {
                    Log.e(TAG, "== 取消小菊花出错了: "+ e1.toString());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回按钮
            case R.id.backButton:
                finish();
                break;
        }
    }
}
