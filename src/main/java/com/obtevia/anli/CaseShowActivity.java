/*
 * Shows a case detail web page for the id passed in the "id" extra and closes on the back button.
 * onCreate loads PageUrls.CASESHOW_URL plus that id. setWebView then configures the view and
 * installs caseShowWebViewClient, which keeps navigation inside the WebView and ends the loading
 * dialog each time a page finishes. Unlike the other case screens, it intercepts no addresses and
 * does not reload its page on resume, since it keeps no url field.
 */
package com.obtevia.anli;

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

public class CaseShowActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backButton;
    private WebView caseShowWebView;
    private String caseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        showLoadingDialog();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_show);
        initView();
        // An intent without extras makes getExtras() return null and throws here; a missing "id"
        // leaves the address ending in "null".
        caseId = this.getIntent().getExtras().getString("id");
        // The client is set only afterwards in setWebView, which still precedes any page callback
        // because those run on the main thread after onCreate returns.
        caseShowWebView.loadUrl(PageUrls.CASESHOW_URL + caseId);
        setWebView();
    }

    private void initView(){
        caseShowWebView = (WebView)findViewById(R.id.caseShowWebView);
        backButton = (RelativeLayout)findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
    }


    private void setWebView(){
        // DOM storage and file access are also set further down with the same values, so a change
        // to either must be made in both places to take effect.
        caseShowWebView.getSettings().setJavaScriptEnabled(true);
        caseShowWebView.getSettings().setDomStorageEnabled(true);
        WebSettings webSettings = caseShowWebView.getSettings();
        // 提高渲染优先级
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 开启缓存机制
        webSettings.setAppCacheEnabled(true);
        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        // 是否允许访问文件
        webSettings.setAllowFileAccess(true);
        // 设置 Layout Algorithms 属性，常用来设置支持网页的排版结构
        // 有以下4种：NARROW_COLUMNS/NORMAL/SINGLE_COLUMN/TEXT_AUTOSIZING(不建议使用这个！！！)
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // 设置 Viewport 的属性，有助于 WebView 正确显示网页，默认关闭。
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // 设置 WebView 使用插件的方法，目前已被废弃
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // 允许 JS 自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        // 设置默认编码
        webSettings.setDefaultTextEncodingName("UTF-8");

        // Transparent, letting the layout background show through.
        caseShowWebView.setBackgroundColor(Color.TRANSPARENT);
        caseShowWebView.setVisibility(View.VISIBLE);
        caseShowWebView.setWebViewClient(new caseShowWebViewClient());
    }

    public class caseShowWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the target here and returning true keeps every link in this WebView rather
            // than opening another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            Log.d(TAG, "onPageFinished, 触发的url是====" + url);

            Log.d(TAG, "取消小菊花开始...");
            // Dismissal is attempted after every finished page, including in-page navigations; a
            // failure is retried once, and a second failure is only logged.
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
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backButton:
                // Finishing returns to the caller; pages visited inside the WebView are not
                // stepped back through.
                finish();
                break;
        }
    }
}
