/*
 * Hosts the shop tab: a WebView loads the shop page through Tool.openWebView, and detail screens
 * open either when page JavaScript calls the methods exposed under the name android, or when a
 * finished page's address contains /shop/show/. Links clicked inside the page go through
 * Tool.loadOwnPage. The bottom radio buttons switch to the other tab activities and finish this
 * one. onResume puts the WebView back on the shop page whenever it shows another address, and a
 * second back press within two seconds ends the process.
 */
package com.obtevia;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obtevia.shop.ShopSecondActivity;
import com.obtevia.shop.ShopShowActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class ShopActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bottom tab bar; the third button is the shop tab and is checked in setWebView, and onClick
     * handles the other three.
     */
    private RadioButton radioButton1, radioButton2, radioButton3, radioButton4;
    private WebView webview;
    private TextView chooseCity;
    private TextView topTitle;
    private ImageView searchButton;
    private ImageView titleImage;
    private TextView topFankui;

    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 means
     * the first press always shows it.
     */
    private long exitTime = 0;
    /**
     * Shop address without query parameters; onResume compares the WebView's address against it.
     */
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        showLoadingDialog();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shop);

        initView();
        setWebView();
        // options has no isOpenNewActivity entry, so openWebView appends client=android and
        // is_open_new_activity=false to this address.
        url = PageUrls.SHOP_URL;

        Map<String, Object> options = new HashMap<String, Object>();
        Tool.openWebView(webview, url, options);
    }

    private void initView() {

        radioButton1 = (RadioButton) findViewById(R.id.btn_index);
        radioButton1.setOnClickListener(this);
        radioButton2 = (RadioButton) findViewById(R.id.btn_anli);
        radioButton2.setOnClickListener(this);

        radioButton3 = (RadioButton) findViewById(R.id.btn_shangcheng);
        radioButton3.setOnClickListener(this);
        radioButton4 = (RadioButton) findViewById(R.id.btn_wo);
        radioButton4.setOnClickListener(this);

        chooseCity = (TextView) findViewById(R.id.chooseCity);
        chooseCity.setVisibility(TextView.GONE);

        topTitle = (TextView) findViewById(R.id.titleText);
        topTitle.setVisibility(TextView.VISIBLE);

        titleImage = (ImageView) findViewById(R.id.titleImage);
        titleImage.setVisibility(ImageView.GONE);

        topFankui = (TextView) findViewById(R.id.topFankui);
        topFankui.setVisibility(TextView.GONE);

        webview = (WebView) findViewById(R.id.shopWebView);
    }

    private void setWebView() {
        radioButton3.setChecked(true);

        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);

        WebSettings ws = webview.getSettings();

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

        webview.setBackgroundColor(Color.TRANSPARENT);
        webview.setVisibility(WebView.VISIBLE);
        webview.setWebViewClient(new shopWebViewClient());
        // Exposes this activity to page scripts as window.android; on API 17 and later only the
        // @JavascriptInterface methods (toShopShowForJs, toSecondShopForJs) are callable, not
        // toShow or toSecond.
        webview.addJavascriptInterface(this, "android");
    }

    /**
     * Takes the text after the last slash as the goods id: ".../shop/show/42" gives "42", and a
     * query string after it would stay part of the id. Called from onPageFinished.
     */
    public void toShow(String goodId_web) {
        Intent toIntent = new Intent(this, ShopShowActivity.class);
        String[] split = goodId_web.split("/");
        Log.d(TAG, "-----goodId========" + split[split.length - 1]);
        toIntent.putExtra("id", split[split.length - 1]);

        startActivity(toIntent);
    }

    /**
     * Same last-segment split as toShow, but opens ShopSecondActivity with the result as the
     * category id.
     */
    public void toSecond(String categoryId_web) {
        Intent toIntent = new Intent(this, ShopSecondActivity.class);
        String[] split = categoryId_web.split("/");
        Log.d(TAG, "-----categoryId========" + split[split.length - 1]);

        toIntent.putExtra("id", split[split.length - 1]);

        startActivity(toIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Compares against the bare shop URL, so it reloads whenever the WebView shows any other
        // address, such as a detail page just handed to toShow; the reload uses url without the
        // parameters openWebView appends.
        if (!url.equals(webview.getUrl())) {
            webview.loadUrl(url);
        }
    }

    public class shopWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "****************** XingChengTiXingEditActivity shouldOverrideUrlLoading");
            // loadOwnPage always returns true, so the WebView never navigates on its own:
            // same-host links are loaded through loadUrl, and others are sent to an external app.
            return Tool.loadOwnPage(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // A finished page whose address contains /shop/show/ is opened natively as a goods
            // detail.
            Pattern pattern = Pattern.compile("/shop/show/");
            if (pattern.matcher(url).find()) {
                toShow(url);
            }

            Log.d(TAG, "取消小菊花开始...");
            // If the first dismiss throws, it is tried once more, and a second failure is only
            // logged, so the error never escapes this callback.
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

    /**
     * Called from page JavaScript as android.toShopShowForJs(id) on the WebView's bridge thread;
     * the id is passed on unchanged, unlike toShow, which cuts it out of a URL.
     */
    @JavascriptInterface
    public void toShopShowForJs(String id) {
        Log.d(TAG, "== toShopShowForJs");

        Intent intent = new Intent(this, ShopShowActivity.class);
        intent.putExtra("id", id);

        startActivity(intent);
    }

    @JavascriptInterface
    public void toSecondShopForJs(String id) {
        Log.d(TAG, "== toSecondShopForJs");

        Intent intent = new Intent(this, ShopSecondActivity.class);
        intent.putExtra("id", id);

        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // The shop tab has no case, so tapping it does nothing. The other tabs start their
        // activity and finish this one, so tab screens don't pile up on the back stack.
        switch (view.getId()) {
            case R.id.btn_index:
                Intent intentIndex = new Intent(this, MainActivity.class);
                startActivity(intentIndex);
                finish();
                break;
            case R.id.btn_anli:
                Intent intentCase = new Intent(this, CaseActivity.class);
                startActivity(intentCase);
                finish();
                break;
            case R.id.btn_wo:
                Intent intentWo = new Intent(this, MineActivity.class);
                startActivity(intentWo);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // With exitTime at 10000, a press at 11500 is 1500 ms later and exits, while one at 13000
        // only shows the toast again and resets exitTime. Returning true keeps the default back
        // handling from closing the activity on the first press.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                // Ends the whole process, not just this activity.
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
