/*
 * Shows one construction site's detail page in a WebView, built from the "id" extra sent by
 * GongDiActivity. onCreate shows the loading dialog, wires the views, configures the WebView and
 * opens GONGDISHOW_URL with the id appended through Tool.openWebView. Page script can call
 * toSuccessForJs through the "android" bridge to open SuccessActivity. Every finished page
 * dismisses the loading dialog.
 */
package com.obtevia.gongdi;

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
import com.obtevia.SuccessActivity;
import com.obtevia.Tool;

import java.util.HashMap;
import java.util.Map;

public class GongDiShowActivity extends BaseActivity implements View.OnClickListener {
    private WebView gongDiShowView;
    private RelativeLayout backButton;
    String url;
    /**
     * Site id read from the launching intent. It is only used to build the page address.
     */
    private String gongDiId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 展示菊花
        showLoadingDialog();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gong_di_show);
        // 初始化控件
        initView();

        // 获取上一页面传过来的参数id
        Bundle bundle = this.getIntent().getExtras();
        // This expects the intent to carry extras with an "id" string, as both launch paths in
        // GongDiActivity do.
        gongDiId = bundle.getString("id");
        Log.d(TAG, "获取到的gongDiId为:" + gongDiId);

        // 载入页面
        setWebView();
        final Map<String, Object> options = new HashMap<>();
        options.put("isOpenNewActivity", true);
        // The id is concatenated directly onto the base address: id "345" gives GONGDISHOW_URL +
        // "345". A missing id gives the text "null" appended.
        url = PageUrls.GONGDISHOW_URL + gongDiId;
        Tool.openWebView(gongDiShowView, url, options);
    }

    private void initView() {
        gongDiShowView = (WebView) findViewById(R.id.gongDiShowView);
        backButton = (RelativeLayout) findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
    }

    private void setWebView() {
        gongDiShowView.getSettings().setJavaScriptEnabled(true);
        gongDiShowView.getSettings().setDomStorageEnabled(true);
        WebSettings ws = gongDiShowView.getSettings();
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

        gongDiShowView.setBackgroundColor(Color.TRANSPARENT);
        gongDiShowView.setVisibility(View.VISIBLE);

        gongDiShowView.setWebViewClient(new gongDiShowViewClient());

        // Exposes toSuccessForJs to page script as the method android.toSuccessForJs().
        gongDiShowView.addJavascriptInterface(this, "android");
    }

    public class gongDiShowViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Tool.loadOwnPage decides whether a link stays in this WebView.
            return Tool.loadOwnPage(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            Log.d(TAG, "取消小菊花开始...");
            // 取消菊花
            try{
                // The dismiss is attempted twice at most. The second failure is logged and
                // otherwise swallowed.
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

    @JavascriptInterface
    public void toSuccessForJs() {
        Log.d(TAG, "点击了预约按钮....");
        Intent intent = new Intent(GongDiShowActivity.this, SuccessActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Only the back button is handled.
        switch (view.getId()){
            case R.id.backButton:
                finish();
                break;
        }
    }
}
