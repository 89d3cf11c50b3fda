/*
 * Shows one page, chosen by the id extra, in a WebView, with a back button that finishes the
 * activity. onCreate reads the id, configures the WebView and loads ZXFW_URL plus the id through
 * Tool.openWebView with is_open_new_activity=true. Every link is then loaded in place, and the
 * loading dialog shown before super.onCreate is dismissed once a page finishes.
 */
package com.obtevia;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

public class ZhuangXiuFuWuActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backButton;
    private WebView zxfwWebView;
    private String zxfwId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "== in ZhuangXiuFuWuActivity");
        showLoadingDialog();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_zhuang_xiu_fu_wu);

        initView();
        // Read before setWebView, though nothing in between depends on it. The intent must carry
        // extras, and a missing id becomes the text null in the URL.
        zxfwId = getIntent().getExtras().getString("id");

        setWebView();
        Map<String, Object> options = new HashMap<String, Object>();
        // Makes openWebView append is_open_new_activity=true instead of false.
        options.put("isOpenNewActivity", true);

        Tool.openWebView(zxfwWebView, PageUrls.ZXFW_URL + zxfwId, options);
    }

    private void initView() {
        zxfwWebView = (WebView) findViewById(R.id.zxfwWebView);

        backButton = (RelativeLayout) findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
    }

    private void setWebView() {
        zxfwWebView.getSettings().setJavaScriptEnabled(true);
        zxfwWebView.getSettings().setDomStorageEnabled(true);

        WebSettings ws = zxfwWebView.getSettings();

        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        ws.setAppCacheEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setAllowFileAccess(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        ws.setLoadWithOverviewMode(true);
        ws.setUseWideViewPort(true);
        ws.setPluginState(WebSettings.PluginState.ON);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setAllowFileAccess(true);
        ws.setDefaultTextEncodingName("UTF-8");

        zxfwWebView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        zxfwWebView.setVisibility(WebView.VISIBLE);
        // No JavaScript interface is registered, so page scripts can't reach this activity.
        zxfwWebView.setWebViewClient(new zxfwWebViewClient());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;
        }
    }

    public class zxfwWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every URL, from any host, is loaded in this WebView and reported as handled.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            Log.d(TAG, "onPageFinished, 触发的url是====" + url);

            // Retried once if the first dismiss throws; a second failure is only logged.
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

}
