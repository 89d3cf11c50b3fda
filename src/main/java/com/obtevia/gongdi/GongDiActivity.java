/*
 * Shows a construction-site list page in a WebView and hands the user to GongDiShowActivity for
 * one site. onCreate shows the loading dialog and reads a city id from the "SYYJID" preferences to
 * pick the page address. It then wires the view, configures it and opens the page through
 * Tool.openWebView, in that order. A site is opened in two ways: onPageFinished sees
 * "decorate_live" in a finished URL and takes the id from its last path segment, or page script
 * calls toZhuangXiuZhiBoForJs with an id. Every finished page dismisses the loading dialog.
 */
package com.obtevia.gongdi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GongDiActivity extends BaseActivity implements View.OnClickListener {
    private WebView gongDiWebView;
    private RelativeLayout backButton;
    /**
     * Page address chosen in onCreate and passed to Tool.openWebView.
     */
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 展示菊花
        showLoadingDialog();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gong_di);
        // 初始化控件
        initView();

        // 获取城市id
        SharedPreferences sp = getSharedPreferences("SYYJID", Context.MODE_PRIVATE);
        // Null when the key has never been written.
        String cityId = sp.getString("CITYID", null);

        // 载入页面
        if(null == cityId || "".equals(cityId) || "null".equals(cityId) || "NULL".equals(cityId)){
            // 没有选城市,加载全国
            url = PageUrls.GONGDI_URL;
        }else{
            // The id is appended as a bare query string, not as key=value: with cityId "12" the
            // address is GONGDI_URL + "?12".
            url = PageUrls.GONGDI_URL+"?"+cityId;
        }
        // Runs after initView because it uses gongDiWebView. It also runs before openWebView, so
        // the client and the script bridge are in place before the first load.
        setWebView();
        final Map<String, Object> options = new HashMap<>();
        // Tool.openWebView reads this option. What it does with the option is decided there.
        options.put("isOpenNewActivity", true);
        Tool.openWebView(gongDiWebView, url, options);
    }

    private void initView() {
        gongDiWebView = (WebView) findViewById(R.id.gongDiWebView);
        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
    }

    private void setWebView() {
        gongDiWebView.getSettings().setJavaScriptEnabled(true);
        gongDiWebView.getSettings().setDomStorageEnabled(true);
        WebSettings ws = gongDiWebView.getSettings();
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

        gongDiWebView.setBackgroundColor(Color.TRANSPARENT);
        gongDiWebView.setVisibility(View.VISIBLE);

        gongDiWebView.setWebViewClient(new gongDiWebViewClient());

        // Lets page script reach this activity's @JavascriptInterface methods through the object
        // "android". Only annotated methods can be called, here toZhuangXiuZhiBoForJs.
        gongDiWebView.addJavascriptInterface(this, "android");
    }

    public class gongDiWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Tool.loadOwnPage decides the navigation. Its result tells the WebView whether the
            // app handled the URL itself.
            return Tool.loadOwnPage(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG, "onPageFinished, 触发的url是====" + url);

            // This is a plain substring search, so any finished URL that contains "decorate_live"
            // anywhere opens the detail screen.
            Pattern pat = Pattern.compile("decorate_live") ;
            Matcher mat = pat.matcher(url) ;
            if (mat.find()) {
                Log.d(TAG, "拦截到了，跳转工地详情===");
                // 跳转到工地详情
                toGongdiShow(url);
            }

            Log.d(TAG, "取消小菊花开始...");
            // 取消菊花
            try{
                // The dismiss runs on every finished page, redirects included. One failure is
                // retried once, and a second failure is only logged.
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

    public void toGongdiShow(String url){
        Intent intent = new Intent(GongDiActivity.this, GongDiShowActivity.class);
        // The id is the last path segment: ".../decorate_live/345" gives "345". A query stays
        // attached, so "345?a=1" is passed as it is.
        String[] urlArr = url.split("/");
        Log.d(TAG, "-----gongdiId========" + urlArr[urlArr.length - 1]);
        intent.putExtra("id", urlArr[urlArr.length - 1]);
        startActivity(intent);
    }

    @JavascriptInterface
    public void toZhuangXiuZhiBoForJs(String id) {
        Intent intent = new Intent(GongDiActivity.this, GongDiShowActivity.class);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Only the back button is handled, and it closes this screen.
        switch (view.getId()){
            case R.id.backButton:
                finish();
                break;
        }
    }
}
