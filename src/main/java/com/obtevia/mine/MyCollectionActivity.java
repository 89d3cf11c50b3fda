/*
 * Shows the user's saved items in a WebView and lets the page ask for a delete confirmation
 * through the "android" bridge. onCreate shows the loading dialog, wires the views and configures
 * the WebView. It then opens MYCOLLECTION_URL through Tool.openWebView with an empty options map
 * and records that address in url. When a finished URL contains "/cases/show_sheji/", the screen
 * moves to CaseSheJiShowActivity with the last path segment as the id. onResume reloads the list
 * whenever the WebView's current URL differs from url.
 */
package com.obtevia.mine;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.obtevia.BaseActivity;
import com.obtevia.PageUrls;
import com.obtevia.R;
import com.obtevia.Tool;
import com.obtevia.anli.CaseSheJiShowActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyCollectionActivity extends BaseActivity implements View.OnClickListener {

    private WebView myCollectionWebView;
    private RelativeLayout backButton;
    /**
     * The address this screen expects to show. It is set in onCreate and reloadCollection and
     * compared in onResume.
     */
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 展示菊花
        showLoadingDialog();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        // 初始化控件
        initView();

        // 载入页面
        setWebView();
        // This must be set in onCreate, because onResume compares against it on the first resume.
        url = PageUrls.MYCOLLECTION_URL;
        final Map<String, Object> options = new HashMap<>();
        // The options map is empty, unlike the site screens that pass isOpenNewActivity.
        Tool.openWebView(myCollectionWebView, url, options);
    }

    private void initView() {
        myCollectionWebView = (WebView) findViewById(R.id.myCollectionWebView);
        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
    }

    @JavascriptInterface
    public void showSimpleDialog(){
        Log.d(TAG, "点击了取消收藏...");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(null);
        builder.setTitle("信息提示");
        builder.setMessage("您确定要删除该收藏吗?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.KITKAT)
            public void onClick(DialogInterface dialogInterface, int i) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // evaluateJavascript needs API 19, hence the KitKat annotation. It must
                        // also run on the UI thread, and the dialog click already runs there, so
                        // runOnUiThread executes it at once. The callback only logs the page's
                        // returned value.
                        myCollectionWebView.evaluateJavascript("deleteShoucang()", new ValueCallback() {
                            @Override
                            public void onReceiveValue(Object value) {
                                Log.d(TAG, "deleteShoucang value=" + value);
                            }
                        });
                    }
                });
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface,
                                int which) {
                // Nothing is deleted when the user cancels.
                Log.d(TAG, "=============点击了dialog取消按钮.");
            }
        });
        builder.setCancelable(true);
        // 页面在JavaBridge线程调用本方法，对话框在UI线程中创建并显示
        runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    private void setWebView() {
        myCollectionWebView.getSettings().setJavaScriptEnabled(true);
        myCollectionWebView.getSettings().setDomStorageEnabled(true);
        WebSettings ws = myCollectionWebView.getSettings();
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

        myCollectionWebView.setBackgroundColor(Color.TRANSPARENT);
        myCollectionWebView.setVisibility(View.VISIBLE);

        myCollectionWebView.setWebViewClient(new myCollectionWebViewClient());

        // Exposes showSimpleDialog to the page as android.showSimpleDialog().
        myCollectionWebView.addJavascriptInterface(this, "android");
    }

    public class myCollectionWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Tool.loadOwnPage decides where a link opens.
            return Tool.loadOwnPage(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG, "onPageFinished, 触发的url是====" + url);

            // The match is a substring test on the path. Any finished URL containing
            // "/cases/show_sheji/" opens the native case screen.
            Pattern pat = Pattern.compile("/cases/show_sheji/") ;
            Matcher mat = pat.matcher(url) ;
            if (mat.find()) {
                Log.d(TAG, "拦截到了，跳转设计案例详情===");
                // 跳转到案例详情
                toSheJiShow(url);
            }

            // 取消菊花
            try{
                // One failed dismiss is retried. A second failure is logged.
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

    public void toSheJiShow(String url){
        Intent intent = new Intent(MyCollectionActivity.this, CaseSheJiShowActivity.class);
        // The id is the last path segment: ".../cases/show_sheji/88" gives "88". A query stays
        // attached to it.
        String[] urlArr = url.split("/");
        Log.d(TAG, "-----caseId========" + urlArr[urlArr.length - 1]);
        intent.putExtra("id", urlArr[urlArr.length - 1]);
        startActivity(intent);
    }

    /**
     * Puts url back to the list address and reloads it, so onResume's comparison then matches.
     */
    public void reloadCollection(){
        url = PageUrls.MYCOLLECTION_URL;
        myCollectionWebView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return from CaseSheJiShowActivity, the WebView still reports the show_sheji page
        // while url holds the list address. They differ, so the list is loaded again. The test is
        // exact string equality, so a redirect or a trailing slash also triggers a reload.
        if(!url.equals(myCollectionWebView.getUrl())){
            Log.d(TAG, "load url at onResume: " + url);
            myCollectionWebView.loadUrl(url);
        }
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
