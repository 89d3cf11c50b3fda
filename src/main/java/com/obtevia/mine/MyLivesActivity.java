/*
 * Shows the user's live-broadcast list in a WebView and hands any live-detail link to the native
 * GongDiShowActivity. onCreate binds the views, loads the start page and installs the settings and
 * the client. The client keeps all navigation inside the WebView. On every finished page it tests
 * the URL for the live path and dismisses the loading dialog that onCreate showed. onResume
 * returns the WebView to the start page if it has navigated elsewhere.
 */
package com.obtevia.mine;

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
import com.obtevia.gongdi.GongDiShowActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyLivesActivity extends BaseActivity implements View.OnClickListener  {

    private WebView myLivesWebView;
    private RelativeLayout backButton;

    /**
     * Start page URL, reused by onResume to detect and undo navigation away from it.
     */
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        showLoadingDialog();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_lives);
        initView();

        url= PageUrls.MYLIVES_URL;
        myLivesWebView.loadUrl(url);

        setWebView();
    }

    private void initView() {
        myLivesWebView=(WebView)findViewById(R.id.myLivesWebView);
        backButton=(RelativeLayout) findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
    }

    private void setWebView() {
        myLivesWebView.getSettings().setJavaScriptEnabled(true);
        myLivesWebView.getSettings().setDomStorageEnabled(true);
        WebSettings ws = myLivesWebView.getSettings();
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        ws.setAppCacheEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setAllowFileAccess(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        ws.setLoadWithOverviewMode(true);
        ws.setUseWideViewPort(true); // 将图片调整到适合webview的大小
        ws.setPluginState(WebSettings.PluginState.ON);
        ws.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        ws.setAllowFileAccess(true); // 设置可以访问文件
        ws.setDefaultTextEncodingName("UTF-8"); // 设置编码格式
        myLivesWebView.setBackgroundColor(Color.TRANSPARENT);
        myLivesWebView.setVisibility(View.VISIBLE);

        // This client carries both the interception and the dismissal of the loading dialog, so
        // both depend on it being set.
        myLivesWebView.setWebViewClient(new myLivesWebViewClient());
    }

    public class myLivesWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the URL here keeps every link inside this WebView.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG, "onPageFinished, 触发的url是====" + url);

            //拦截直播跳转的正则表达式
            Pattern p_gongdi = Pattern.compile("/decorate_live");
            Matcher m_gongdi = p_gongdi.matcher(url);

            // find() is a substring test, so any URL containing "/decorate_live" is intercepted,
            // wherever that text appears.
            if (m_gongdi.find()) {
                Log.d(TAG, "拦截到了，跳转直播详情页===");
                Intent intent=new Intent(MyLivesActivity.this,GongDiShowActivity.class);
                // The live id is the last path segment. For ".../decorate_live/7", the "id" extra
                // is "7". If the URL ends in "/decorate_live" with nothing after it, the extra is
                // "decorate_live".
                String[] gongdiIDArray=url.split("/");
                Log.d(TAG,"-----gongdiId========"+gongdiIDArray[gongdiIDArray.length-1]);
                intent.putExtra("id",gongdiIDArray[gongdiIDArray.length-1]);
                MyLivesActivity.this.startActivity(intent);
            }

            // A failed dismissal is tried once more before the error is logged, so no exception
            // escapes the callback.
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
    protected void onResume() {
        super.onResume();
        // Reloads the start page only when the current URL differs, for example after returning
        // from a live detail page.
        if (!url.equals(myLivesWebView.getUrl())) {
            Log.d(TAG, "load url at onResume: " + url);
            myLivesWebView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.backButton:
                this.finish();
                break;
        }
    }
}
