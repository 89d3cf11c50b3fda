/*
 * Loads the case list into a WebView, adding a saved city id as the query when one exists, and
 * serves as the case tab of a four-button bottom bar. All link loads stay inside the WebView. When
 * a finished URL is a case or design-case detail page, the id in its last path segment is passed
 * to a native detail activity. The url field keeps the list address, and onResume reloads it
 * whenever the WebView shows anything else.
 */
package com.obtevia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioButton;
import android.widget.Toast;

import com.obtevia.anli.CaseSheJiShowActivity;
import com.obtevia.anli.CaseShowActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CaseActivity extends BaseActivity implements OnClickListener {
    private RadioButton radioButton1, radioButton2, radioButton3, radioButton4;
    private WebView caseWebView;
    /**
     * Address of the list page, set once in onCreate; navigation inside the WebView does not
     * change it, which lets onResume tell the list from any other page.
     */
    String url;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //每次加载都显示小菊花，直到网页加载完毕隐藏
        showLoadingDialog();
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = getSharedPreferences("SYYJID",
                Context.MODE_PRIVATE);
        // Null when the key was never written; the check below also treats an empty value and the
        // literal strings null and NULL as no city.
        String cityId = sharedPreferences.getString("CITYID", null);
        Log.d(TAG, "获取保存的CITYID为" + cityId);
        setContentView(R.layout.activity_case);
        initView();
        if (cityId != null && !"".equals(cityId) && !"null".equals(cityId) && !"NULL".equals(cityId)) {
            // The id becomes the whole query string, with no key: a saved id 12 gives CASE_URL?12.
            url = PageUrls.CASE_URL + "?" + cityId;
        } else {
            url = PageUrls.CASE_URL;
        }
        caseWebView.loadUrl(url);
        setWebView();
    }


    /**
     * 初始化页面
     */
    private void initView() {
        radioButton1 = (RadioButton) findViewById(R.id.btn_index);
        radioButton1.setOnClickListener(this);
        radioButton2 = (RadioButton) findViewById(R.id.btn_anli);
        radioButton2.setOnClickListener(this);
        radioButton3 = (RadioButton) findViewById(R.id.btn_shangcheng);
        radioButton3.setOnClickListener(this);
        radioButton4 = (RadioButton) findViewById(R.id.btn_wo);
        radioButton4.setOnClickListener(this);
        caseWebView = (WebView) findViewById(R.id.caseWebView);
    }


    /**
     * 内置浏览器设置
     */
    private void setWebView() {
        radioButton2.setChecked(true);//设置案例模块radioButton选中
        // 让WEBVIEW支持JAVASCRIPT操作
        caseWebView.getSettings().setJavaScriptEnabled(true);// 允许webview顺利加载javascript脚本
        caseWebView.getSettings().setDomStorageEnabled(true);// 允许webview拥有HTML 5 localStorage接口。
        WebSettings webSettings = caseWebView.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setAppCacheEnabled(true);// 是否开启webviewcache
        webSettings.setDomStorageEnabled(true);// 是否支持DOM STORAGE
        webSettings.setAllowFileAccess(true);// 允许文件访问
        webSettings.setLayoutAlgorithm(LayoutAlgorithm.NORMAL);// 可能的值是：WebSettings.LayoutAlgorithm.NORMAL
        webSettings.setLoadWithOverviewMode(true);// 设置webview是否是自适应浏览器窗口大小
        webSettings.setUseWideViewPort(true);// 支持viewport meta标签
        webSettings.setPluginState(PluginState.ON);// 表示支持插件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// JS支持打开窗口
        webSettings.setAllowFileAccess(true); // 允许webview对文件的操作
        webSettings.setDefaultTextEncodingName("UTF-8"); // 设置WEB的默认文字编码是UTF-8
        caseWebView.setBackgroundColor(Color.TRANSPARENT);// 设置webview的背景色
        caseWebView.setVisibility(View.VISIBLE);// 显示webview
        caseWebView.setWebViewClient(new caseWebViewClient());
    }

    /**
     * 跳转到案例详情
     */
    public void toShow(String url) {
        Intent intent = new Intent(this, CaseShowActivity.class);
        // Keeps only the text after the last slash: .../cases/show/57 gives 57; because split
        // drops trailing empty strings, .../cases/show/57/ also gives 57.
        String[] splitUrl = url.split("/");
        Log.d(TAG, "-----caseId========" + splitUrl[splitUrl.length - 1]);
        intent.putExtra("id", splitUrl[splitUrl.length - 1]);
        startActivity(intent);
    }

    /**
     * 跳转到设计案例详情
     */
    public void toSheJiShow(String url) {
        Intent intent = new Intent(this, CaseSheJiShowActivity.class);
        // Same id extraction as toShow, but the id goes to the design-case detail activity.
        String[] splitUrl = url.split("/");
        Log.d(TAG, "-----caseId========" + splitUrl[splitUrl.length - 1]);
        intent.putExtra("id", splitUrl[splitUrl.length - 1]);
        startActivity(intent);
    }

    /**
     * 页面恢复时，若当前网页不是目标url则重新加载
     */
    @Override
    protected void onResume() {
        super.onResume();
        // url is set in onCreate before the first onResume, so it is not null here; after a detail
        // URL has launched a detail activity, the WebView still holds that detail URL, so coming
        // back reloads the list.
        if (!url.equals(caseWebView.getUrl())) {
            Log.d(TAG, "load url at onResume: " + url);
            caseWebView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        // The case tab has no branch, so tapping it does nothing; every other tab starts its
        // activity and finishes this one, so this page is not left on the back stack.
        switch (v.getId()) {
            case R.id.btn_index:
                Intent intentIndex = new Intent(this, MainActivity.class);
                startActivity(intentIndex);
                finish();
                break;
            case R.id.btn_shangcheng:
                Intent intentShop = new Intent(this, ShopActivity.class);
                startActivity(intentShop);
                finish();
                break;
            case R.id.btn_wo:
                Intent intentWo = new Intent(this, MineActivity.class);
                startActivity(intentWo);
                finish();
                break;
            default:
                break;
        }
    }
    /**
     * 点击返回按钮两次退出
     */
    private long exitTime = 0;

    /**
     * exitTime starts at 0, so the first back press always shows the hint; it then holds the time
     * of the last press that showed it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a press at 10000 ms shows the hint and records 10000; a press at 11500 ms
            // (1500 apart) exits, while one at 12500 ms (2500 apart) shows the hint again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            // The back key is always consumed here, so it never steps back through the WebView's
            // history.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class caseWebViewClient extends WebViewClient {
        /**
         * Every link is loaded in this same WebView instead of an outside browser; returning true
         * tells WebView the load is already handled.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Log.d(TAG, "****************** XingChengTiXingEditActivity shouldOverrideUrlLoading");
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            Log.d(TAG, "onPageFinished, 触发的url是====" + url);
            // Detail pages are detected only after they have finished loading in the WebView, and
            // matching runs on every finished page, the list included.
            Pattern p = Pattern.compile("/cases/show/");
            Matcher m = p.matcher(url);
            if (m.find()) {
                Log.d(TAG, "拦截到了，跳转样板家详情===");
                toShow(url);
            }
            // The two patterns cannot both match one URL: in /cases/show_sheji/ the character
            // after show is an underscore, not a slash.
            Pattern p1 = Pattern.compile("/cases/show_sheji/");
            Matcher m1 = p1.matcher(url);
            if (m1.find()) {
                Log.d(TAG, "拦截到了，跳转设计案例详情===");
                toSheJiShow(url);
            }
            //隐藏小菊花
            Log.d(TAG, "取消小菊花开始...");
            // A failed dismiss is retried once; the retry's exception is logged.
            try {
                //移除进度框
                dismissLoadingDialog();
            } catch (Exception e) {
                //失败时再尝试一次
                try {
                    //移除进度框
                    dismissLoadingDialog();
                } catch (Exception ex) {
                    Log.e(TAG, "== 取消小菊花出错了: " + ex.toString());
                }
            }
        }
    }
}
