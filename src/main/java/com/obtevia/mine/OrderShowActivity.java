/*
 * Shows one order's detail page in a WebView, chosen by the "id" extra the activity was started
 * with. onCreate reads that id, builds the page URL from it, configures the WebView and registers
 * this activity as the JavaScript object "android". It then opens the page through
 * Tool.openWebView. The page can call toShopShow to open a product in ShopShowActivity.
 * onPageFinished closes the loading dialog shown at start.
 */
package com.obtevia.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.obtevia.BaseActivity;
import com.obtevia.PageUrls;
import com.obtevia.R;
import com.obtevia.Tool;
import com.obtevia.shop.ShopShowActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 显示订单详情Activity。
 */
public class OrderShowActivity extends BaseActivity implements View.OnClickListener  {

    private WebView webView;
    private RelativeLayout backButton;
    /**
     * Order id from the launching intent, as sent by MyOrdersActivity.toOrderShow.
     */
    String orderId;
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        showLoadingDialog();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_show);
        initView();

        // Requires the starting intent to carry extras. getExtras() returns null when there are
        // none, and that would throw here.
        orderId = getIntent().getExtras().getString("id");
        Log.d(TAG, "获取到的orderId为:" + orderId);
        // The id is appended with no separator added, so with id "15" the URL is ORDER_SHOW_URL
        // followed directly by "15".
        url = PageUrls.ORDER_SHOW_URL + orderId;

        setWebView();

        Map<String, Object> options = new HashMap<String, Object>();
        options.put("isOpenNewActivity", true);
        Tool.openWebView(webView, url, options);

    }

    private void initView() {
        webView=(WebView)findViewById(R.id.orderShowWebView);
        backButton=(RelativeLayout) findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
    }

    private void setWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        WebSettings ws = webView.getSettings();
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        ws.setAppCacheEnabled(true);
        ws.setDomStorageEnabled(true);//必须设置，不然无法获取LocalStorage
        ws.setAllowFileAccess(true); // 允许访问文件
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        ws.setLoadWithOverviewMode(true);
        ws.setUseWideViewPort(true); // 将图片调整到适合webview的大小
        ws.setPluginState(WebSettings.PluginState.ON);
        ws.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        ws.setAllowFileAccess(true); // 设置可以访问文件
        ws.setDefaultTextEncodingName("UTF-8"); // 设置编码格式
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setVisibility(View.VISIBLE);

        webView.setWebViewClient(new orderShowWebViewClient());
        // Exposes toShopShow to page scripts as android.toShopShow(id).
        webView.addJavascriptInterface(OrderShowActivity.this, "android");
    }

    public class orderShowWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Link loading is decided by Tool.loadOwnPage, whose return value tells the WebView
            // whether it handled the URL.
            return Tool.loadOwnPage(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG, "onPageFinished, 触发的url是====" + url);

            // Closes the dialog opened at the start of onCreate. It retries once and logs a second
            // failure.
            try {
                dismissLoadingDialog();
            } catch (Exception e) {
                try {
                    dismissLoadingDialog();
                } catch (Exception e1) {
                    Log.e(TAG, "== 取消小菊花出错了: " + e1.toString());
                }
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.backButton:
                finish();
                break;
        }
    }

    /**
     * Called by the page with a product id. It forwards the id unchanged as the "id" extra to
     * ShopShowActivity.
     */
    @JavascriptInterface
    public void toShopShow(String id) {
        Log.d(TAG, "点击了我的订单详情跳转商品详情");
        Intent intent = new Intent(OrderShowActivity.this, ShopShowActivity.class);
        intent.putExtra("id", id);
        startActivity(intent);
    }
}
