/*
 * Shows one slider page, picked by the id extra, in a WebView, with a back button that finishes
 * the activity. onCreate configures the WebView, then loads SLIDER_URL plus the id through
 * Tool.openWebView with is_open_new_activity=true. Every link clicked inside is then loaded in the
 * same WebView, and the loading dialog shown before super.onCreate is dismissed when a page
 * finishes.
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

public class SliderActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backButton;
    private WebView sliderWebView;
    private String sliderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        showLoadingDialog();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_slider);

        initView();
        setWebView();

        // The starting intent must carry extras; a missing id key gives null, which the
        // concatenation turns into the text null.
        sliderId = getIntent().getExtras().getString("id");
        Map<String, Object> options = new HashMap<String, Object>();
        // Makes openWebView append is_open_new_activity=true instead of false.
        options.put("isOpenNewActivity", true);
        Tool.openWebView(sliderWebView, PageUrls.SLIDER_URL + sliderId, options);
    }

    private void initView() {
        sliderWebView = (WebView) findViewById(R.id.sliderWebView);

        backButton = (RelativeLayout) findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
    }

    private void setWebView() {
        sliderWebView.getSettings().setJavaScriptEnabled(true);
        sliderWebView.getSettings().setDomStorageEnabled(true);

        WebSettings ws = sliderWebView.getSettings();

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

        sliderWebView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        sliderWebView.setVisibility(WebView.VISIBLE);
        // No JavaScript interface is registered, so page scripts can't call into this activity.
        sliderWebView.setWebViewClient(new sliderWebViewClient());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;
        }
    }

    public class sliderWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // There is no host check, unlike the shop screen: every URL from any site loads here
            // and is reported as handled.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            Log.d(TAG, "onPageFinished, 触发的url是====" + url);

            // A failed dismiss is retried once, then only logged.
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
