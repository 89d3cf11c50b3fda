/*
 * Shows the user's order list in a WebView and lets the page call back into native code. onCreate
 * binds the views, applies the WebView settings and registers this activity as a JavaScript object
 * named "android". It then opens the start page through Tool.openWebView. The page can ask for a
 * delete confirmation, which on confirm calls the page's deleteOrder function, or open a native
 * order-detail screen. Page callbacks arrive off the UI thread, so dialog work is posted back to
 * it.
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

import java.util.HashMap;
import java.util.Map;

/**
 * 我的订单。
 */
public class MyOrdersActivity extends BaseActivity implements View.OnClickListener  {

    private WebView myOrdersWebView;
    private RelativeLayout backButton;

    /**
     * Order-list URL, assigned in onCreate before it is passed to Tool.openWebView.
     */
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        showLoadingDialog();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);
        initView();

        url= PageUrls.MYORDERS_URL;

        // Settings, the client and the JavaScript bridge are all in place before the page is
        // opened below.
        setWebView();

        // Per-load options handed to Tool.openWebView, with the "isOpenNewActivity" flag set to
        // true.
        Map<String, Object> options = new HashMap<String, Object>();
        options.put("isOpenNewActivity", true);
        Tool.openWebView(myOrdersWebView, url, options);
    }

    private void initView() {
        myOrdersWebView=(WebView)findViewById(R.id.myOrdersWebView);
        backButton=(RelativeLayout) findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
    }

    private void setWebView() {
        myOrdersWebView.getSettings().setJavaScriptEnabled(true);
        myOrdersWebView.getSettings().setDomStorageEnabled(true);
        WebSettings ws = myOrdersWebView.getSettings();
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        ws.setAppCacheEnabled(true);
        ws.setDomStorageEnabled(true);//必须设置，不然无法获取LocalStorage
        ws.setAllowFileAccess(true); // 允许访问文件
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        ws.setLoadWithOverviewMode(true);
        ws.setUseWideViewPort(true); // 将图片调整到适合webview的大小
        ws.setPluginState(WebSettings.PluginState.ON);
        ws.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        ws.setAllowFileAccess(true); // 设置可以访问文件
        ws.setDefaultTextEncodingName("UTF-8"); // 设置编码格式
        myOrdersWebView.setBackgroundColor(Color.TRANSPARENT);
        myOrdersWebView.setVisibility(View.VISIBLE);

        myOrdersWebView.setWebViewClient(new myOrdersWebViewClient());
        // Page scripts reach this activity as window.android, and only the methods annotated
        // @JavascriptInterface are callable from there.
        myOrdersWebView.addJavascriptInterface(MyOrdersActivity.this, "android");
    }

    public class myOrdersWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Link handling is delegated to Tool.loadOwnPage, and its boolean result is what the
            // WebView uses.
            return Tool.loadOwnPage(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG, "onPageFinished, 触发的url是====" + url);

            // Called on each finished page. One retry is made, and a second failure is logged
            // instead of thrown.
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
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.backButton:
                finish();
                break;
        }
    }


    /**
     * Called by the page with an order id. It builds a confirm dialog and, on "确定", calls the
     * page's deleteOrder with that id. On "取消", or if the dialog is cancelled, it only logs.
     */
    @JavascriptInterface
    public void showDeleteOrderConfirm(String id) {
        Log.d(TAG, "点击了删除订单按钮..." + "删除的订单id是" + id);
        AlertDialog.Builder builder = new AlertDialog.Builder(MyOrdersActivity.this);

        builder.setIcon(null);
        builder.setTitle("信息提示");
        builder.setMessage("您确定要删除该订单吗?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            // evaluateJavascript exists only from API 19, which this annotation marks.
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The id is pasted into the script as written, so id "15" runs
                        // deleteOrder(15). The callback receives the function's result as a JSON
                        // string, and it is only logged.
                        myOrdersWebView.evaluateJavascript("deleteOrder(" + id + ")", new ValueCallback() {
                            @Override
                            public void onReceiveValue(Object value) {
                                Log.d(TAG, "deleteOrder value=" + value);
                            }
                        });
                    }
                });
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Log.d(TAG, "=============点击了dialog取消按钮.");

            }
        });
        // Tapping outside the dialog or pressing back dismisses it without deleting.
        builder.setCancelable(true);
        // 页面在JavaBridge线程调用本方法，对话框在UI线程中创建并显示
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    /**
     * Called from the page on the JavaBridge thread. It passes the order id as the "id" extra,
     * which OrderShowActivity reads.
     */
    @JavascriptInterface
    public void toOrderShow(String id) {
        Log.d(TAG, "点击了我的订单跳转订单详情");
        Intent intent = new Intent(MyOrdersActivity.this, OrderShowActivity.class);
        intent.putExtra("id", id);
        startActivity(intent);
    }

}
