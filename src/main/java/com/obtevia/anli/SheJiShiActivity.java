/*
 * Shows a designer's personal page, addressed by the "id" extra, and turns two kinds of in-page
 * navigation into native screens. An application address opens SheJiShiShenQingActivity and a
 * design case address opens CaseSheJiShowActivity, each given the last path piece as its "id".
 * Other links stay inside the WebView. The intercepted page has already loaded here by the time
 * the hand-off happens, so onResume compares the WebView's address with the stored url and reloads
 * the designer page when coming back.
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
 * 设计师个人页=>
 */
public class SheJiShiActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backButton;
    private WebView sheJiShiWebView;
    private String sheJiShiId;
    /**
     * Designer page address built once in onCreate; onResume reads it to detect that the WebView
     * has navigated away.
     */
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_she_ji_shi);
        initView();
        // Needs an intent with extras, as CaseSheJiShowActivity supplies; otherwise getExtras() is
        // null and this throws, while an absent "id" appends "null".
        sheJiShiId = this.getIntent().getExtras().getString("id");
        Log.d(TAG, "获取到的sheJiShiId为===" + sheJiShiId);
        url = PageUrls.SHEJISHI_URL + sheJiShiId;
        // Starts before setWebView attaches the client; callbacks arrive on the main thread later,
        // so the client still sees this load finish.
        sheJiShiWebView.loadUrl(url);
        setWebView();
    }

    private void initView(){
        sheJiShiWebView = (WebView)findViewById(R.id.sheJiShiWebView);
        backButton = (RelativeLayout)findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
    }

    private void setWebView(){
        sheJiShiWebView.getSettings().setJavaScriptEnabled(true);
        // DOM storage and file access are set again below with the same values, so changing either
        // means editing both places.
        sheJiShiWebView.getSettings().setDomStorageEnabled(true);
        WebSettings webSettings = sheJiShiWebView.getSettings();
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

        // Transparent, so the layout background shows until the page paints.
        sheJiShiWebView.setBackgroundColor(Color.TRANSPARENT);
        sheJiShiWebView.setVisibility(View.VISIBLE);
        sheJiShiWebView.setWebViewClient(new sheJiShiWebViewClient());

    }

    public class sheJiShiWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            Log.d(TAG, "onPageFinished, 触发的url是====" + url);
            // Each fragment is a literal found anywhere in the address and is checked on every
            // finished page; the two checks do not exclude each other.
            Pattern pattern = Pattern.compile("cases/shenqing");
            Matcher matcher = pattern.matcher(url);
            if (matcher.find()) {
                Log.d(TAG, "拦截到了，申请设计师页面===");
                Intent intent = new Intent(SheJiShiActivity.this, SheJiShiShenQingActivity.class);
                // Example: ".../cases/shenqing/8" gives "8"; split drops a trailing empty piece,
                // so ".../8/" also gives "8", but a query string would stay on the id.
                String[] param = url.split("/");
                Log.d(TAG, "-----shejishiId========" + param[param.length -1]);
                intent.putExtra("id", param[param.length -1]);
                startActivity(intent);
            }
            Pattern pattern2 = Pattern.compile("cases/show_sheji");
            Matcher matcher2 = pattern2.matcher(url);
            if (matcher2.find()) {
                Log.d(TAG, "拦截到了，设计案例详情页面===");
                Intent intent = new Intent(SheJiShiActivity.this, CaseSheJiShowActivity.class);
                // Same last-piece rule: ".../cases/show_sheji/31" passes "31" as the case id.
                String[] param2 = url.split("/");
                Log.d(TAG, "-----caseId========" + param2[param2.length -1]);
                intent.putExtra("id", param2[param2.length -1]);
                startActivity(intent);
            }

            Log.d(TAG, "取消小菊花开始...");
            // Always reached, whether or not a screen was started above; a throwing dismiss is
            // tried once more and a second failure is only logged.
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
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calling equals on url tolerates a null from getUrl(), which counts as a difference and
        // triggers a reload. Returning from a hand-off finds the WebView on the intercepted
        // address, so the designer page is restored.
        if(!url.equals(sheJiShiWebView.getUrl())) {
            Log.d(TAG, "load url at onResume: " + url);
            sheJiShiWebView.loadUrl(url);
        }
    }
}
