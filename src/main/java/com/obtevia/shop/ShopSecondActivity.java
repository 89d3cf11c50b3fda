/*
 * Shows one shop category as a web page and lets that page open a product's detail screen.
 * onCreate reads the "id" extra and appends it to PageUrls.SHOPSECOND_URL. It then configures the
 * WebView and hands loading to Tool.openWebView. onResume loads that URL again whenever the
 * WebView reports a different one. Page scripts reach this activity under the name "android", and
 * toShopShowForJs starts ShopShowActivity with a product id. The bottom tab buttons open the other
 * top-level screens and finish this one.
 */
package com.obtevia.shop;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtevia.BaseActivity;
import com.obtevia.CaseActivity;
import com.obtevia.MainActivity;
import com.obtevia.MineActivity;
import com.obtevia.PageUrls;
import com.obtevia.R;
import com.obtevia.Tool;

import java.util.HashMap;
import java.util.Map;

public class ShopSecondActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backButton;
    private RadioButton radioButton1;
    private RadioButton radioButton2;
    private RadioButton radioButton3;
    private RadioButton radioButton4;
    private WebView shopSecondWebView;
    private String categoryId;
    private TextView chooseCity;
    private TextView topTitle;
    private ImageView searchButton;
    private ImageView titleImage;
    private TextView topFankui;
    /**
     * Built once in onCreate and compared against the WebView's current URL in onResume.
     */
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The dialog stays up until the WebView client's onPageFinished dismisses it.
        showLoadingDialog();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_second);
        initView();
        // If the intent carries no extras, getExtras() returns null and this line throws. A
        // missing "id" yields null, and string concatenation then appends the text "null" to the
        // URL.
        categoryId = getIntent().getExtras().getString("id");
        url = PageUrls.SHOPSECOND_URL + categoryId;
        setshopSecondWebView();
        // Passed empty, so Tool.openWebView receives no option keys; ShopShowActivity passes
        // isOpenNewActivity here instead.
        Map<String, Object> options = new HashMap();
        Tool.openWebView(shopSecondWebView, url, options);
    }

    /**
     * Binds the four tab buttons and the back button to this activity's onClick. It hides the city
     * chooser, title image and feedback text and shows the plain text title; setshopSecondWebView
     * depends on the fields assigned here.
     */
    private void initView(){
        radioButton1 = (RadioButton) findViewById(R.id.btn_index);
        radioButton1.setOnClickListener(this);
        radioButton2 = (RadioButton) findViewById(R.id.btn_anli);
        radioButton2.setOnClickListener(this);
        radioButton3 = (RadioButton) findViewById(R.id.btn_shangcheng);
        radioButton3.setOnClickListener(this);
        radioButton4 = (RadioButton) findViewById(R.id.btn_wo);
        radioButton4.setOnClickListener(this);
        chooseCity=(TextView) findViewById(R.id.chooseCity);
        chooseCity.setVisibility(View.GONE);
        topTitle= (TextView) findViewById(R.id.titleText);
        topTitle.setVisibility(View.VISIBLE);
        titleImage = (ImageView)findViewById(R.id.titleImage);
        titleImage.setVisibility(View.GONE);
        topFankui = (TextView)findViewById(R.id.topFankui);
        topFankui.setVisibility(View.GONE);
        shopSecondWebView = (WebView)findViewById(R.id.shopSecondWebView);
        backButton = (RelativeLayout) findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
    }

    /**
     * Checks the shop tab and enables JavaScript, which the "android" bridge needs. It also
     * enables DOM storage and the cache, then registers the bridge and the client that decides URL
     * loading and dismisses the dialog.
     */
    private void setshopSecondWebView(){
        radioButton3.setChecked(true);
        shopSecondWebView.getSettings().setJavaScriptEnabled(true);
        shopSecondWebView.getSettings().setDomStorageEnabled(true);
        WebSettings webSettings = shopSecondWebView.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        shopSecondWebView.setBackgroundColor(Color.TRANSPARENT);
        shopSecondWebView.setVisibility(View.VISIBLE);
        // On current Android versions, page script can call only the methods marked
        // @JavascriptInterface, which here means toShopShowForJs alone.
        shopSecondWebView.addJavascriptInterface(this, "android");
        shopSecondWebView.setWebViewClient(new shopSecondWebViewClient());
    }

    /**
     * Called from page script on the WebView's own thread rather than the UI thread. The id is
     * passed under "id", the extra ShopShowActivity reads in its onCreate.
     */
    @JavascriptInterface
    public void toShopShowForJs(String goodId){
        Log.d(TAG, "== toShopShowForJs");
        Intent intent = new Intent(ShopSecondActivity.this, ShopShowActivity.class);
        intent.putExtra("id", goodId);
        this.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getUrl() can return null before a page has loaded; equals then gives false, so the
        // category page is loaded here.
        if(!url.equals(shopSecondWebView.getUrl())){
            Log.d(TAG, "load url at onResume: " + url);
            shopSecondWebView.loadUrl(url);
        }
    }


    /**
     * Takes the last "/"-separated segment as the product id. For example, "goods/detail/42" gives
     * "42"; split drops trailing empty strings, so "goods/42/" also gives "42".
     */
    public void toShow(String s) {
        Intent intent = new Intent(ShopSecondActivity.this, ShopShowActivity.class);
        String[] idStrs = s.split("/");
        int len = idStrs.length;
        Log.d(TAG, "-----goodId========" + idStrs[len - 1]);
        intent.putExtra("id", idStrs[len - 1]);
        startActivity(intent);
    }

    public class shopSecondWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Tool.loadOwnPage decides each navigation; returning true stops the WebView from
            // loading the URL itself.
            return Tool.loadOwnPage(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG, "onPageFinished, 触发的url是====" + url);
            // If the first dismiss throws, it is tried once more and a second failure is only
            // logged, so no exception leaves onPageFinished, which can fire more than once per
            // load.
            try{
                dismissLoadingDialog();
            }catch (Exception e){
                try{
                    dismissLoadingDialog();
                }catch (Exception innerExp){
                    Log.e(TAG, "== 取消小菊花出错了: " + innerExp.toString());
                }
            }
        }
    }
    @Override
    public void onClick(View v) {
        // Switching tabs starts the target screen and finishes this one so it does not stay on the
        // back stack. The shop tab's own id falls to default and does nothing.
        switch (v.getId()){
            case R.id.backButton:
                finish();
                break;
            case R.id.btn_index:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case R.id.btn_anli:
                startActivity(new Intent(this, CaseActivity.class));
                finish();
                break;
            case R.id.btn_wo:
                startActivity(new Intent(this, MineActivity.class));
                finish();
                break;
            default:
                break;
        }
    }
}
