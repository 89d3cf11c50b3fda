/*
 * Shows the user's followed-items page in a WebView and turns two kinds of page load into native
 * screens. onCreate binds the views, starts loading the start page and installs the settings and
 * the client. Each time a page finishes, the client checks the URL for a designer path or a
 * booking-success path and opens the matching activity. It also closes the loading dialog that
 * onCreate opened. onResume reloads the start page whenever the WebView has moved away from it.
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
import com.obtevia.anli.SheJiShiActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyFollowActivity extends BaseActivity implements View.OnClickListener{

    private WebView myFollowWebView;
    private RelativeLayout backButton;

    /**
     * Start page URL, set in onCreate and compared against the WebView's current URL in onResume.
     */
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The loading dialog stays up until onPageFinished dismisses it.
        showLoadingDialog();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_follow);
        initView();

        url= PageUrls.MYFOLLOW_URL ;
        // The load starts here, before setWebView runs on the next line.
        myFollowWebView.loadUrl(url);
        setWebView();


    }
    private void initView() {
        myFollowWebView=(WebView)findViewById(R.id.myFollowWebView);
        backButton=(RelativeLayout)findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
    }

    private void setWebView() {
        myFollowWebView.getSettings().setJavaScriptEnabled(true);
        myFollowWebView.getSettings().setDomStorageEnabled(true);
        WebSettings ws = myFollowWebView.getSettings();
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
        myFollowWebView.setBackgroundColor(Color.TRANSPARENT);
        myFollowWebView.setVisibility(View.VISIBLE);

        // Without this client, onPageFinished would never run, so neither the URL interception nor
        // the dialog dismissal would happen.
        myFollowWebView.setWebViewClient(new myFollowWebViewClient());
    }

    public class myFollowWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same WebView, and returning true tells the WebView the
            // load is already handled, so nothing is sent to an external browser.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG, "onPageFinished, 触发的url是====" + url);

            //拦截设计师跳转的正则表达式
            Pattern p_shejishi = Pattern.compile("/cases/shejishi");
            // The pattern has no regex metacharacters, so find() is a plain substring test that
            // matches the path anywhere in the URL.
            Matcher m_shejishi = p_shejishi.matcher(url);

            //拦截预约成功跳转的正则表达式
            Pattern p_success = Pattern.compile("/cases/success");
            Matcher m_success = p_success.matcher(url);

            if (m_shejishi.find()) {
                Log.d(TAG, "拦截到了，跳转设计师作品页===");
                toSheJiShow(url);
            }
            // The two checks are independent, so a URL containing both paths would start both
            // activities.
            if (m_success.find()) {
                Log.d(TAG, "拦截到了，跳转预约成功页面===");
                Intent intent = new Intent(MyFollowActivity.this, MySuccessActivity.class);
                MyFollowActivity.this.startActivity(intent);
            }

            // This runs on every finished page, including pages that were also intercepted above.
            // A failed dismissal is retried once, and a second failure is only logged.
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


    //跳转设计师作品页
    public void toSheJiShow(String url){
        // The designer id is the last "/" segment of the URL. For ".../cases/shejishi/42", split
        // gives [..., "cases", "shejishi", "42"] and "42" is sent as the "id" extra. A trailing
        // slash changes nothing because split drops trailing empty strings. A query string stays
        // attached, so ".../42?a=1" sends "42?a=1".
        Intent intent=new Intent(MyFollowActivity.this,SheJiShiActivity.class);
        String[] shejishiIDArray=url.split("/");
        Log.d(TAG,"-----shejishiId========"+shejishiIDArray[shejishiIDArray.length-1]);
        intent.putExtra("id",shejishiIDArray[shejishiIDArray.length-1]);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After the user has followed links inside the page, coming back to this activity, for
        // example from SheJiShiActivity, resets the WebView to the start page. Equal URLs skip the
        // reload.
        if (!url.equals(myFollowWebView.getUrl())) {
            Log.d(TAG, "load url at onResume: " + url);
            myFollowWebView.loadUrl(url);
        }
    }
    @Override
    public void onClick(View view) {
        // Only the back button is registered, and it closes this screen.
        switch (view.getId()){
            case R.id.backButton:
                this.finish();
                break;
        }
    }

}
