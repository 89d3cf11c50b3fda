/*
 * Shows a designer application page for the id passed as the "id" extra, keeping all navigation
 * inside its WebView. When a finished page's address contains the success fragment, it opens
 * CaseSuccessActivity without extras. The url built in onCreate is kept so onResume can reload the
 * application page whenever the WebView is on another address, such as the success page after
 * returning from that screen.
 */
package com.obtevia.anli;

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
 * 设计师申请页=>
 */
public class SheJiShiShenQingActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backButton;
    private WebView sheJiShiShenQingWebView;
    private String sheJiShiId;
    /**
     * Application page address; onCreate sets it before onResume first reads it, and concatenation
     * makes it non-null there.
     */
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_she_ji_shi_shen_qing);
        initView();
        // SheJiShiActivity passes the last path piece of its intercepted address here; with no
        // extras at all getExtras() is null and this throws.
        sheJiShiId = this.getIntent().getExtras().getString("id");
        Log.d(TAG, "获取到的sheJiShiId为===" + sheJiShiId);
        url = PageUrls.SHEJISHISHENQING_URL + sheJiShiId;
        // The client attached later in setWebView still gets this load's callbacks, which run on
        // the main thread after onCreate.
        sheJiShiShenQingWebView.loadUrl(url);
        setWebView();
    }

    private void initView(){
        sheJiShiShenQingWebView = (WebView)findViewById(R.id.sheJiShiShenQingWebView);
        backButton = (RelativeLayout)findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
    }

    private void setWebView(){
        sheJiShiShenQingWebView.getSettings().setJavaScriptEnabled(true);
        // These overlap the settings below for DOM storage and file access; the later calls set
        // the same values, so both places must change together.
        sheJiShiShenQingWebView.getSettings().setDomStorageEnabled(true);
        WebSettings webSettings = sheJiShiShenQingWebView.getSettings();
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

        // Transparent, so the layout behind shows until the page paints.
        sheJiShiShenQingWebView.setBackgroundColor(Color.TRANSPARENT);
        sheJiShiShenQingWebView.setVisibility(View.VISIBLE);
        sheJiShiShenQingWebView.setWebViewClient(new sheJiShiShenQingWebViewClient());

    }

    public class sheJiShiShenQingWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading keeps links in this WebView, so every navigation
            // reaches onPageFinished below.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            Log.d(TAG, "onPageFinished, 触发的url是====" + url);
            // Literal substring match; the success screen is started each time a finished page's
            // address contains it.
            Pattern pattern = Pattern.compile("cases/success");
            Matcher matcher = pattern.matcher(url);
            if (matcher.find()) {
                Log.d(TAG, "拦截到了，进入预约成功页面===");
                Intent intent = new Intent(SheJiShiShenQingActivity.this, CaseSuccessActivity.class);
                startActivity(intent);
            }

            Log.d(TAG, "取消小菊花开始...");
            // Runs for every finished page; a failing dismiss is retried once and the second
            // failure is logged rather than thrown.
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
                // Finishing ends the screen regardless of the WebView's own history.
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null getUrl() is handled because equals is called on url; any mismatch reloads the
        // application page.
        if(!url.equals(sheJiShiShenQingWebView.getUrl())) {
            Log.d(TAG, "load url at onResume: " + url);
            sheJiShiShenQingWebView.loadUrl(url);
        }
    }
}
