/*
 * Shows the fixed success page in a WebView with a back button that only closes the screen. The
 * loading dialog opened before super.onCreate is dismissed when any page finishes loading.
 */
package com.obtevia;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 预约成功页面
 */
public class SuccessActivity extends BaseActivity implements View.OnClickListener {
    private WebView successWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        showLoadingDialog();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);
        findViewById(R.id.backButton).setOnClickListener(this);
        successWebView = (WebView) findViewById(R.id.successWebView);
        setUpWebView(successWebView, new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "onPageFinished, 触发的url是====" + url);
                dismissLoadingDialog();
            }
        });
        // Loaded directly with loadUrl, so no query is appended, and the tests expect exactly
        // SUCCESS_URL.
        successWebView.loadUrl(PageUrls.SUCCESS_URL);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;
        }
    }
}
