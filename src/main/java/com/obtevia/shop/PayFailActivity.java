/*
 * Shows the payment-failure page for the id from the launching intent, built from
 * PageUrls.PAYFAIL_URL, in a WebView with a back button. onCreate raises the loading dialog, loads
 * the page and then configures the WebView. The client keeps every link inside the WebView. When a
 * finished page's URL contains /shops, it opens ShopActivity and finishes this screen. In every
 * case it then dismisses the loading dialog.
 */
package com.obtevia.shop;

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
import com.obtevia.ShopActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付失败 Activity
 */
public class PayFailActivity extends BaseActivity implements View.OnClickListener {
    private WebView payFailWebView; //支付失败的webView
    private RelativeLayout backButton; // 返回按钮
    /**
     * Read once in onCreate and used only to build the page URL.
     */
    private String id; // 传入的 id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        showLoadingDialog(); // 显示小菊花
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_fail);
        initView(); // 初始化控件

        // The intent must carry extras; without an id key the URL ends in the text null.
        id = getIntent().getExtras().getString("id"); // 获取传入的 id
        // The load starts before setWebView applies the settings and installs the client.
        payFailWebView.loadUrl(PageUrls.PAYFAIL_URL + id); // 加载页面url
        setWebView(); // 设置 webView
    }

    /**
     * 初始化控件
     */
    private void initView() {
        payFailWebView = findViewById(R.id.payFailWebView);
        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
    }

    /**
     * 设置 webView
     */
    private void setWebView() {
        payFailWebView.getSettings().setJavaScriptEnabled(true);
        payFailWebView.getSettings().setDomStorageEnabled(true);

        WebSettings webSettings = payFailWebView.getSettings();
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

        payFailWebView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        payFailWebView.setVisibility(View.VISIBLE); // 开启 visibility
        payFailWebView.setWebViewClient(new payFailWebViewClient()); // 设置 WebViewClient
    }

    public class payFailWebViewClient extends WebViewClient {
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
            // 拦截到是否是商城首页，进入商城首页
            Pattern p = Pattern.compile("/shops");
            Matcher m = p.matcher(url);
            if(m.find()){
                Log.d(TAG, "拦截到了，商城首页===");
                Intent intent = new Intent(PayFailActivity.this, ShopActivity.class);
                startActivity(intent);

                // finish() removes this screen, so pressing back in the shop does not return to
                // the failure page.
                finish();
            }

            // 原生app关闭小菊花
            try {
                // Runs even after finish() above, so the dialog is taken down on both paths.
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
