/*
 * Shows the static "about us" page in a WebView and closes on the back button. onCreate shows the
 * loading dialog and starts loading ABOUTUS_URL. Only then does it apply settings and install a
 * client that keeps every link inside the view and dismisses the dialog when a page finishes. No
 * script bridge is added, so the page cannot call into this activity.
 */
package com.obtevia.mine;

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

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
    private WebView aboutUsWebView;
    private RelativeLayout backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 展示菊花
        showLoadingDialog();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // 初始化控件
        initView();

        // The load is issued before setWebView, so the settings and client below are applied after
        // the request has started.
        aboutUsWebView.loadUrl(PageUrls.ABOUTUS_URL);
        setWebView();
    }

    private void initView() {
        aboutUsWebView = (WebView) findViewById(R.id.aboutUsWebView);
        backButton = (RelativeLayout) findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
    }

    private void setWebView() {
        aboutUsWebView.getSettings().setJavaScriptEnabled(true);
        aboutUsWebView.getSettings().setDomStorageEnabled(true);
        WebSettings ws = aboutUsWebView.getSettings();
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

        aboutUsWebView.setBackgroundColor(Color.TRANSPARENT);
        aboutUsWebView.setVisibility(View.VISIBLE);

        // The dialog shown in onCreate is dismissed only through this client's onPageFinished.
        aboutUsWebView.setWebViewClient(new aboutUsWebViewClient());

    }

    public class aboutUsWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each link is reloaded in this same view. Returning true tells the WebView the app
            // handled the navigation, so no outside browser opens.
            view.loadUrl(url);
            return true ;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG, "onPageFinished, 触发的url是====" + url);

            // 取消菊花
            try{
                // This runs after every finished page, and each following page tries to dismiss
                // the dialog again. A failure is retried once, then logged.
                dismissLoadingDialog();
            }catch (Exception e){
                try{
                    dismissLoadingDialog();
                }catch(Exception e1) {
                    Log.e(TAG, "== 取消小菊花出错了: " + e1.toString());
                }
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Only the back button is handled, and it finishes the activity.
        switch (view.getId()){
            case R.id.backButton:
                finish();
                break;
        }
    }
}
