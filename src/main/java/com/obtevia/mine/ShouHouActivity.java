/*
 * Shows the page at PageUrls.SHOUHOU_URL in a WebView and hands one kind of page to a native
 * screen. onCreate raises the loading dialog, loads the page and then configures the WebView. The
 * inner client keeps every link inside that WebView. When a finished page's URL contains
 * /shen_qing_shou_hou, it opens ShenQingShouHouActivity and leaves this screen underneath. The
 * client also takes the dialog down. onResume brings the WebView back to the start URL whenever it
 * shows anything else.
 */
package com.obtevia.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.obtevia.BaseActivity;
import com.obtevia.PageUrls;
import com.obtevia.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 售后详情 Activity
 */
public class ShouHouActivity extends BaseActivity implements View.OnClickListener {
    private WebView shouHouWebView; //售后webView
    private RelativeLayout backButton; // 返回按钮
    String url;  // webView的url

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The dialog is raised before any view exists and is taken down only in the client's
        // onPageFinished.
        showLoadingDialog(); // 显示小菊花
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shou_hou);
        initView(); // 初始化控件

        url = PageUrls.SHOUHOU_URL; // 加载页面url
        // The load starts before setWebView runs, so the settings and the client are applied after
        // this first request is issued.
        shouHouWebView.loadUrl(url);
        setWebView(); // 设置 webView
    }

    /**
     * 初始化控件
     */
    private void initView() {
        shouHouWebView = findViewById(R.id.shouHouWebView);
        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
    }

    /**
     * 设置 webView
     */
    private void setWebView() {
        shouHouWebView.getSettings().setJavaScriptEnabled(true);
        shouHouWebView.getSettings().setDomStorageEnabled(true);

        WebSettings webSettings = shouHouWebView.getSettings();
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

        shouHouWebView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        shouHouWebView.setVisibility(View.VISIBLE); // 开启 visibility
        shouHouWebView.setWebViewClient(new shouHouWebViewClient()); // 设置 WebViewClient
    }

    public class shouHouWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 在当前 WebView 中加载链接
            view.loadUrl(url);
            // Loading the URL here and returning true keeps every clicked link in this WebView
            // instead of passing it to the system.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG,"onPageFinished, 触发的url是====" + url);
            // 拦截到是否是申请售后页面，进入申请售后页面
            Pattern p = Pattern.compile("/shen_qing_shou_hou");
            Matcher m = p.matcher(url);
            if(m.find()){
                Log.d(TAG, "拦截到了，跳转订单详情页===");
                Intent intent = new Intent(ShouHouActivity.this, ShenQingShouHouActivity.class);
                startActivity(intent);
            }
            // 原生app关闭小菊花
            try {
                dismissLoadingDialog();
            } catch (Exception e) {
                // A first failure to dismiss is retried once; a second failure is only logged, so
                // no exception leaves the callback.
                try {
                    dismissLoadingDialog();
                } catch (Exception e1) {
                    Log.e(TAG, "== 取消小菊花出错了: "+ e1.toString());
                }
            }
        }
    }

    /**
     * 当前 webView 的 url 与页面 url 不同时重新加载
     */
    @Override
    protected void onResume() {
        super.onResume();

        // On return from the native screen, the WebView still shows the matched page, so it is
        // sent back to the start URL. A null getUrl() also fails equals and triggers a load.
        if(!url.equals(shouHouWebView.getUrl())) {  //根据当前 webView 访问的 Url，判断是否重新加载
            Log.d(TAG, "load url at onResume: " + url);
            shouHouWebView.loadUrl(url);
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
