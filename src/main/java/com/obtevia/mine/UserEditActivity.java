/*
 * Shows the user-editing H5 page in a WebView and checks each finished load. When an address
 * contains "/mine", it sets result code 1 and finishes, so the caller can reload. The back button
 * finishes without setting a result, which leaves Android's default RESULT_CANCELED.
 */
package com.obtevia.mine;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obtevia.BaseActivity;
import com.obtevia.PageUrls;
import com.obtevia.R;

import java.util.regex.Pattern;

/**
 * 编辑用户信息：保存后 H5 回到"我的"页面时返回结果 1，"我的"页面据此重新加载
 */
public class UserEditActivity extends BaseActivity implements View.OnClickListener {
    private WebView userEditWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        showLoadingDialog();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_edit);
        findViewById(R.id.backButton).setOnClickListener(this);
        userEditWebView = (WebView) findViewById(R.id.userEditWebView);
        setUpWebView(userEditWebView, new userEditWebViewClient());
        // Loaded directly, with no query appended.
        userEditWebView.loadUrl(PageUrls.USERCENTERURL);
    }

    public class userEditWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG, "onPageFinished, 触发的url是====" + url);
            // 保存后 H5 回到"我的"页面
            if (Pattern.compile("/mine").matcher(url).find()) {
                Log.d(TAG, "拦截到了，保存完毕返回我的页面===");
                // setResult must come before finish() for the code to reach the caller. It sends
                // only the bare code 1, with no data Intent.
                setResult(1);
                finish();
            }
            // Runs on every finished load, including the one that has just called finish().
            dismissLoadingDialog();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;
        }
    }
}
