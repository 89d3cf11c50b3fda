/*
 * Shows a single design case as a web page. onCreate reads the "id" extra, builds the page address
 * from it, loads it into the WebView and then configures that WebView. Links followed inside the
 * page stay in the same WebView. Each finished page is checked for two address fragments that hand
 * off to native screens: a success screen or a designer's page. The url field is shared with
 * onResume, which restores the case page whenever the WebView has moved elsewhere, for instance
 * after such a hand-off.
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
 * 设计案例详情页=>
 */
public class CaseSheJiShowActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backButton;
    private WebView caseSheJiShowWebView;
    private String caseId;
    /**
     * Full case page address, set once in onCreate; onResume compares the WebView's current
     * address against it.
     */
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        showLoadingDialog();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_she_ji_show);
        initView();
        // The launching intent must carry extras, else getExtras() returns null and this line
        // throws; SheJiShiActivity puts the id here. A missing "id" key gives null, which string
        // concatenation turns into the text "null" at the end of the address.
        caseId = this.getIntent().getExtras().getString("id");
        Log.d(TAG, "获取到的caseId为===" + caseId);
        Log.d(TAG, "请求的地址为===" + PageUrls.CASESHEJISHOW_URL + caseId);
        url = PageUrls.CASESHEJISHOW_URL + caseId;
        // Loading starts before setWebView installs the client, but page callbacks are delivered
        // on the main thread after onCreate returns, so caseSheJiShowWebViewClient still receives
        // onPageFinished for this load.
        caseSheJiShowWebView.loadUrl(url);
        setWebView();
    }

    private void initView(){
        caseSheJiShowWebView = (WebView)findViewById(R.id.caseSheJiShowWebView);
        backButton = (RelativeLayout)findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
    }

    private void setWebView(){
        caseSheJiShowWebView.getSettings().setJavaScriptEnabled(true);
        caseSheJiShowWebView.getSettings().setDomStorageEnabled(true);
        WebSettings webSettings = caseSheJiShowWebView.getSettings();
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

        // Transparent, so the layout behind the WebView shows until the page paints.
        caseSheJiShowWebView.setBackgroundColor(Color.TRANSPARENT);
        caseSheJiShowWebView.setVisibility(View.VISIBLE);
        caseSheJiShowWebView.setWebViewClient(new caseSheJiShowWebViewClient());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getUrl() reports the page currently shown, e.g. the success address after a hand-off;
        // any difference, including a null before the first page reports in, reloads the case
        // page. Calling equals on url rather than on getUrl() keeps a null from throwing.
        if(!url.equals(caseSheJiShowWebView.getUrl())) {
            Log.d(TAG, "load url at onResume: " + url);
            caseSheJiShowWebView.loadUrl(url);
        }
    }

    public class caseSheJiShowWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the target here keeps every link inside this WebView
            // instead of handing it to another app, so onPageFinished sees each navigation.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            Log.d(TAG, "onPageFinished, 触发的url是====" + url);
            // Plain substring match anywhere in the address; the two checks are independent, so an
            // address containing both fragments would start both screens.
            Pattern pattern = Pattern.compile("cases/success");
            Matcher matcher = pattern.matcher(url);
            if (matcher.find()) {
                Log.d(TAG, "拦截到了，跳转预约成功页面===");
                Intent intent = new Intent(CaseSheJiShowActivity.this, CaseSuccessActivity.class);
                startActivity(intent);
            }
            Pattern pattern2 = Pattern.compile("cases/shejishi");
            Matcher matcher2 = pattern2.matcher(url);
            if (matcher2.find()) {
                Log.d(TAG, "拦截到了，跳转设计师作品页面===");
                Intent intent = new Intent(CaseSheJiShowActivity.this, SheJiShiActivity.class);
                // The designer id is the last path piece: ".../cases/shejishi/17" splits to [...,
                // "cases", "shejishi", "17"] and yields "17"; split drops a trailing empty piece,
                // and any query string stays attached to the id.
                String[] param2 = url.split("/");
                Log.d(TAG, "-----shejishiId========" + param2[param2.length -1]);
                intent.putExtra("id", param2[param2.length -1]);
                startActivity(intent);
            }

            Log.d(TAG, "取消小菊花开始...");
            // Runs after every finished page, intercepted or not; a failing dismiss is retried
            // once and a second failure is only logged, so the callback does not throw.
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
                // Closing the activity returns to the screen that started it; the WebView's own
                // history is not walked back.
                finish();
                break;
        }
    }
}
