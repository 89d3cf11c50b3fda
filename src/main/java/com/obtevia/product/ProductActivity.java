/*
 * Shows a product page in a WebView and routes two kinds of pages to native screens. The page URL
 * is PageUrls.PRODUCT_URL plus the id from the launching intent. onCreate raises the loading
 * dialog, configures the WebView and installs its client first. It then hands the URL to
 * Tool.openWebView with isOpenNewActivity set to true. When a page finishes, the client opens
 * SuccessActivity for URLs containing cases/success, or QuanJingActivity with the URL for the
 * panorama address, then dismisses the dialog. onResume reloads the product URL whenever the
 * WebView shows something else.
 */
package com.obtevia.product;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obtevia.BaseActivity;
import com.obtevia.PageUrls;
import com.obtevia.R;
import com.obtevia.SuccessActivity;
import com.obtevia.Tool;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 商品详情 Activity
 */
public class ProductActivity extends BaseActivity {
    private WebView productWebView; // 商品详情webView
    private String productId; // 产品 id
    String url;  // webView的url

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        showLoadingDialog(); // 显示小菊花
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        initWebView(); // 初始化控件

        // 获取传过来的 productId
        productId = getIntent().getExtras().getString("id");
        // The launching intent must carry extras. A missing id key leaves productId null, which
        // the concatenation below turns into the text null at the end of the URL.
        Log.d(TAG, "获取到的productId为:" + productId);

        // Unlike the other activities here, the settings and the client are in place before any
        // URL is loaded.
        setWebView(); // 设置 webView

        url = PageUrls.PRODUCT_URL + productId; // 加载页面 url

        Map<String, Object> options = new HashMap<>();
        options.put("isOpenNewActivity", true);
        Tool.openWebView(productWebView, url, options);
    }

    /**
     * 初始化控件
     */
    private void initWebView() {
        productWebView = findViewById(R.id.productWebView);
    }

    /**
     * 设置 webView
     */
    private void setWebView() {
        productWebView.getSettings().setJavaScriptEnabled(true);
        productWebView.getSettings().setDomStorageEnabled(true);

        WebSettings webSettings = productWebView.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setAppCacheEnabled(true);  //开启 Application Caches 功能
        webSettings.setDomStorageEnabled(true); // 能用简单的 JS 在用 HTML5 Web Storage API 在本地存取数据
        webSettings.setAllowFileAccess(true); // 设置是否允许 WebView 使用 File 协议
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);  //排版适应屏幕
        webSettings.setLoadWithOverviewMode(true);//设置可以被显示的屏幕控制
        webSettings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放。大视图模式
        webSettings.setPluginState(WebSettings.PluginState.ON);//支持插件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置是否支持脚本打开窗口,比如点击之后是否开启另外一个netscape窗口获取焦点等操作
        webSettings.setAllowFileAccess(true);
        webSettings.setDefaultTextEncodingName("UTF-8");

        productWebView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        productWebView.setVisibility(View.VISIBLE); // 开启 visibility
        productWebView.setWebViewClient(new productWebViewClient()); // 设置 WebViewClient
    }

    public class productWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 在当前 WebView 中加载链接
            view.loadUrl(url);
            // Returning true after loading the URL keeps every link inside this WebView.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG,"onPageFinished, 触发的url是====" + url);
            // 拦截到是否是预约成功页面，进入预约成功页面
            Pattern p = Pattern.compile("cases/success");
            Matcher m = p.matcher(url);
            // The two checks are independent and run on every finished page, so a URL matching
            // both starts both screens. Neither check finishes this activity.
            if(m.find()){
                Log.d(TAG, "拦截到了，跳转预约成功页面===");
                Intent intent = new Intent(ProductActivity.this, SuccessActivity.class);
                startActivity(intent);
            }
            // 拦截到是否是全景页面，进入全景页面
            Pattern p2 = Pattern.compile("http://www.vendor.example/pinkwood");
            Matcher m2 = p2.matcher(url);
            if(m2.find()){
                Log.d(TAG, "拦截到了，跳转全景页面===");
                Intent intent = new Intent(ProductActivity.this, QuanJingActivity.class);
                Log.d(TAG,"-----全景地址为========" + url);
                // The matched URL is passed under the url extra, which QuanJingActivity reads and
                // accepts only for http or https.
                intent.putExtra("url", url);
                startActivity(intent);
            }
            // 原生app关闭小菊花
            Log.d(TAG,"取消小菊花开始...");
            try {
                dismissLoadingDialog();
            } catch (Exception e) {
                try {
                    // A first failure to dismiss is retried once; a second failure is only logged
                    // and swallowed.
                    dismissLoadingDialog();
                } catch (Exception e1) {
                    Log.e(TAG, "== 取消小菊花出错了: "+ e1.toString());
                }
            }
        }
    }

    /**
     * 当前 webView 的 url 与页面 url 不同时重新加载
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Sends the WebView back to the product page after the user returns from a screen opened
        // above, such as the panorama one. A null getUrl() also fails equals and reloads.
        if(!url.equals(productWebView.getUrl())) {  //根据当前 webView 访问的 Url，判断是否重新加载
            Log.d(TAG, "load url at onResume: " + url);
            productWebView.loadUrl(url);
        }
    }
}
