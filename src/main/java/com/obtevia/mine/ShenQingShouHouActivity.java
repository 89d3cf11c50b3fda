/*
 * Shows the after-sales request page in a WebView. When a loaded page's URL contains "/mine", it
 * opens MineActivity. onCreate loads the fixed request URL and then installs the settings and the
 * client. The client keeps links inside the WebView and, on each finished page, checks the URL and
 * closes the loading dialog shown at start. Unlike the other screens, there is no onResume reload,
 * so returning here keeps whatever page was last shown.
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
import com.obtevia.MineActivity;
import com.obtevia.PageUrls;
import com.obtevia.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 售后申请Activity
 */
public class ShenQingShouHouActivity extends BaseActivity implements View.OnClickListener{

    private WebView shouHouShenqingWebView;
    private RelativeLayout backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        showLoadingDialog();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shen_qing_shou_hou);
        initView();
        // The fixed request page is loaded directly. No URL field is kept, since nothing later
        // reloads it.
        shouHouShenqingWebView.loadUrl(PageUrls.SHOUHOUSHENQING_URL);
        setWebView();
    }

    private void initView() {
        shouHouShenqingWebView=(WebView)findViewById(R.id.shouHouShenqingWebView);
        backButton=(RelativeLayout) findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
    }

    private void setWebView() {
        shouHouShenqingWebView.getSettings().setJavaScriptEnabled(true);
        shouHouShenqingWebView.getSettings().setDomStorageEnabled(true);
        WebSettings ws = shouHouShenqingWebView.getSettings();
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
        shouHouShenqingWebView.setBackgroundColor(Color.TRANSPARENT);
        shouHouShenqingWebView.setVisibility(View.VISIBLE);

        // Both the "/mine" interception and the dialog dismissal live in this client.
        shouHouShenqingWebView.setWebViewClient(new shouHouShenqingWebViewClient());
    }

    public class shouHouShenqingWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Keeps navigation inside this WebView. Returning true stops the default handling of
            // the link.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG, "onPageFinished, 触发的url是====" + url);

            //拦截订单详情跳转的正则表达式
            Pattern p_order = Pattern.compile("/mine");
            // find() matches "/mine" anywhere in the URL, so ".../mine", ".../mine/orders" and any
            // longer word starting with "/mine" all trigger the jump.
            Matcher m_order = p_order.matcher(url);

            if (m_order.find()) {
                Log.d(TAG, "拦截到了，跳转订单详情页===");
                Intent intent=new Intent(ShenQingShouHouActivity.this,MineActivity.class);
                // MineActivity is started on top, and this activity is not finished, so it stays
                // on the back stack.
                ShenQingShouHouActivity.this.startActivity(intent);
            }

            // Runs for every finished page, whether or not it was intercepted. It retries once,
            // then logs.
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
        // Only the back button is wired to this listener, and it closes the screen.
        switch (view.getId()){
            case R.id.backButton:
                this.finish();
                break;
        }
    }
}
