/*
 * Shows the H5 login page in a WebView and checks every finished page load. Once a loaded address
 * contains "/home", it starts MainActivity and closes itself. The loading dialog opened before
 * super.onCreate is dismissed on each finished load, including that last one.
 */
package com.obtevia;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * 登录页面：H5 登录成功后跳转到首页
 */
public class LoginActivity extends BaseActivity {
    private WebView loginWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        showLoadingDialog();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginWebView = (WebView) findViewById(R.id.loginWebView);
        setUpWebView(loginWebView, new loginWebViewClient());
        Tool.openWebView(loginWebView, PageUrls.LOGIN_URL, new HashMap<String, Object>());
    }

    public class loginWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG, "onPageFinished, 触发的url是====" + url);
            // 登录成功后 H5 跳转到首页
            if (Pattern.compile("/home").matcher(url).find()) {
                Log.d(TAG, "拦截到了，登录成功跳转首页===");
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
            }
            dismissLoadingDialog();
        }
    }
}
