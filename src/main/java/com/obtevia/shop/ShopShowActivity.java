/*
 * Shows a product detail page in a WebView and runs WeChat or Alipay payment from it. The page can
 * start a payment by navigating to a marker URL, which shouldOverrideUrlLoading catches. The
 * client then asks the page script for the payment URL. The page can also call startWeixinPay or
 * startAlipay through the "android" bridge. The WeChat path GETs pay data, parses it into
 * WeiXinPayBean and hands it to WXPayEntryActivity. The Alipay path POSTs, parses an AlipayBean,
 * runs PayTask on a worker thread and posts the result to handler, which asks the page for the
 * order id and opens the success or failure screen.
 */
package com.obtevia.shop;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obtevia.BaseActivity;
import com.obtevia.PageUrls;
import com.obtevia.R;
import com.obtevia.Tool;
import com.obtevia.WeiXinPayBean;
import com.obtevia.javabean.AlipayBean;
import com.obtevia.utils.OrderInfoUtil2_0;
import com.obtevia.utils.PayResult;
import com.obtevia.wxapi.WXPayEntryActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopShowActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backButton;
    private WebView shopShowWebView;
    private String goodId;
    /**
     * Set in onCreate and compared with the WebView's current URL in onResume.
     */
    String url;
    /**
     * 支付的请求码（可自己修改）
     */
    private static final int REQUEST_WEIXIN_PAY = 100;

    /**
     * Marks handler messages that carry an Alipay result map; handleMessage treats any other what
     * as a WeChat pay URL.
     */
    private static final int SDK_PAY_FLAG = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        showLoadingDialog();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_show);
        initView();
        // Throws if the intent has no extras; a missing "id" appends the text "null" to the URL.
        goodId = this.getIntent().getExtras().getString("id");
        url = PageUrls.SHOPSHOW_URL + goodId;
        setWebView();
        Map<String, Object> options = new HashMap();
        // The only option this screen passes to Tool.openWebView.
        options.put("isOpenNewActivity",true);
        Tool.openWebView(shopShowWebView, url, options);
    }

    private void initView(){
        shopShowWebView = (WebView)findViewById(R.id.shopShowWebView);
        backButton = (RelativeLayout) findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
    }

    /**
     * Enables JavaScript, which both the "android" bridge and the evaluateJavascript calls in the
     * client depend on.
     */
    private void setWebView(){
        shopShowWebView.getSettings().setJavaScriptEnabled(true);
        shopShowWebView.getSettings().setDomStorageEnabled(true);
        WebSettings webSettings = shopShowWebView.getSettings();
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
        shopShowWebView.setBackgroundColor(Color.TRANSPARENT);
        shopShowWebView.setVisibility(View.VISIBLE);
        shopShowWebView.setWebViewClient(new shopShowWebViewClient());
        // Exposes startWeixinPay and startAlipay, the only @JavascriptInterface methods here, to
        // page script.
        shopShowWebView.addJavascriptInterface(this, "android");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null getUrl() before the first load also fails equals, so the page is loaded here.
        if(!url.equals(shopShowWebView.getUrl())){
            Log.d(TAG, "load url at onResume: " + url);
            shopShowWebView.loadUrl(url);
        }
    }

    public class shopShowWebViewClient extends WebViewClient {
        /**
         * evaluateJavascript exists only from API 19, hence the KITKAT target.
         */
        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "ShopShowActivity shouldOverrideUrlLoading====" + url);
            boolean flag = false;
            // find() matches when the marker occurs anywhere in the URL, so an appended query
            // string still triggers WeChat payment.
            Pattern p = Pattern.compile("http://h5.shop-app.example/run_native_pay");
            Matcher m = p.matcher(url);
            if(m.find()){
                Log.d(TAG, "微信开始支付");
                flag = true;
                // The result arrives asynchronously on the UI thread as JSON text: a string comes
                // back wrapped in double quotes, and a null or undefined result comes back as
                // null. Any value containing null or NULL is skipped. Otherwise the quotes are
                // stripped, so "\"/pay?o=7\"" becomes /pay?o=7 before the request.
                shopShowWebView.evaluateJavascript("global_function_weixin_pay()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        Log.d(TAG, "global_function_weixin_pay value=" + value);
                        if(!value.contains("null")&&!value.contains("NULL")){
                            String payUrl = translateHtmlStringToLocal(value);
                            getPayInfoFromServer(payUrl);
                        }
                    }
                });
            }else{
                // Checked only when the WeChat marker is absent; it also matches anywhere in the
                // URL.
                Pattern p1 = Pattern.compile("zhi_fu_bao_pay");
                Matcher m1 = p1.matcher(url);
                if(m1.find()) {
                    Log.d(TAG, "confirm order 支付宝开始支付");
                    flag = true;
                    shopShowWebView.evaluateJavascript("global_function_alipay_pay()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            if (!value.contains("null") && !value.contains("NULL")) {
                                Log.d(TAG, "运行到了这里,开始支付宝支付=====" + value);
                                String payUrl = translateHtmlStringToLocal(value);
                                getAlipayInfoFromServer(payUrl);
                            }
                        }
                    });
                }else{
                    // Any other URL goes to Tool.loadOwnPage, the same decision ShopSecondActivity
                    // uses.
                    flag = Tool.loadOwnPage(view, url);
                }
            }
            // True for both payment markers, so the WebView never navigates to the marker address
            // itself.
            return flag;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG, "onPageFinished, 触发的url是====" + url);
            Log.d(TAG, "取消小菊花开始...");
            // A throwing dismiss is retried once; a second failure is only logged.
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

    /**
     * Shows the loading dialog and sends an asynchronous GET; both callbacks dismiss the dialog
     * and report failure with a toast.
     */
    public void getPayInfoFromServer(String url){
        if(ShopShowActivity.this != null){
            showLoadingDialog();
        }
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET,
                url,
                null,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if(ShopShowActivity.this != null){
                            dismissLoadingDialog();
                        }
                        if(responseInfo != null && responseInfo.result != null){
                            // A non-JSON body parses to null, which gives a null return code and
                            // the failure toast. The code check is case-insensitive, so "success"
                            // also opens WXPayEntryActivity. Any other code shows the bean's error
                            // description.
                            WeiXinPayBean weiXinPayBean = parsePayInfo(responseInfo.result, WeiXinPayBean.class);
                            //生成调用微信支付所需的实体类
                            String returnCode = weiXinPayBean == null ? null : weiXinPayBean.getReturn_code();
                            Log.d(TAG, "ShopShowActivity=== getPayInfoFromServer() =========" + "onSuccess(ResponseInfo<String> responseInfo)" + returnCode);
                            if (returnCode == null) {
                                Toast.makeText(ShopShowActivity.this, "获取支付信息失败", Toast.LENGTH_SHORT).show();
                            } else if (returnCode.toUpperCase().equals("SUCCESS")) {
                                //第二个参数就是调用服务器接口得到的bean
                                WXPayEntryActivity.show(ShopShowActivity.this, weiXinPayBean, REQUEST_WEIXIN_PAY);
                            } else {
                                Toast.makeText(ShopShowActivity.this, weiXinPayBean.getErr_code_des(), Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(ShopShowActivity.this, "获取支付信息失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Log.d(TAG, "=========onFailure(HttpException e, String s)" + s + "============" + e.toString());
                        if(ShopShowActivity.this != null){
                            dismissLoadingDialog();
                        }
                        e.printStackTrace();
                        Toast.makeText(ShopShowActivity.this, "获取支付信息失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "执行到了这里===onActivityResult(int requestCode, int resultCode, Intent data)=======" + "requestCode: " + requestCode);
    }

    /**
     * 解析服务器返回的支付信息；返回内容不是JSON时为null
     */
    private static <T> T parsePayInfo(String result, Class<T> type) {
        // Only fastjson's JSONException is caught, turning a malformed body into null for both pay
        // beans.
        try {
            return JSON.parseObject(result, type);
        } catch (JSONException e) {
            Log.e("ShopShowActivity", "== 支付信息解析出错: " + e.toString());
            return null;
        }
    }

    /**
     * Removes every double quote, not only the outer pair, so "\"a\"b\"" becomes ab.
     */
    private String translateHtmlStringToLocal(String payUrl){
        return payUrl.replace("\"","");
    }


    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, so
     * messages sent from the Alipay worker thread are handled on that thread, where
     * evaluateJavascript and activity starts are made.
     */
    private Handler handler = new Handler(){



        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    Log.d(TAG, "======|||||||||||||||||||||..................");
                    Log.d(TAG, msg.obj.toString());
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    Log.d(TAG, "=====alipay resultInfo====" + resultInfo);
                    final String resultStatus = payResult.getResultStatus();
                    Log.d(TAG, "=====alipay resultStatus====" + resultStatus);

                    // The order id comes from the page, not from the Alipay result. If the page
                    // returns null, neither screen opens and this activity stays.
                    shopShowWebView.evaluateJavascript("getPayOrderId()",new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String orderId) {
                            Log.d(TAG, "getPayOrderId value=" + orderId);
                            if(!orderId.contains("null")&&!orderId.contains("NULL")){
                                Log.d(TAG, "运行到了这里getPayOrderId()===支付的订单id为=========" + orderId);
                                // 判断resultStatus 为9000则代表支付成功
                                if (TextUtils.equals(resultStatus, "9000")) {
                                    // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                                    Toast.makeText(ShopShowActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                                    // Finishing here removes the product screen, so Back from the
                                    // success screen does not return to it.
                                    Intent intent = new Intent(ShopShowActivity.this,PaySuccessActivity.class);
                                    intent.putExtra("id",orderId);//服务器的订单id
                                    startActivity(intent);
                                    finish();
                                } else {
                                    // 判断resultStatus 为非"9000"则代表可能支付失败
                                    // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，
                                    // 最终交易是否成功以服务端异步通知为准（小概率状态）
                                    if (TextUtils.equals(resultStatus, "8000")) {
                                        // Status "8000" gets its own toast, but like every
                                        // non-"9000" status it still goes on to PayFailActivity.
                                        Toast.makeText(ShopShowActivity.this, "支付结果确认中",
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                                        Toast.makeText(ShopShowActivity.this, "支付失败",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    // Receives the same page-supplied order id as the success
                                    // screen.
                                    Intent failIntent = new Intent(ShopShowActivity.this,PayFailActivity.class);
                                    failIntent.putExtra("id",orderId);
                                    startActivity(failIntent);
                                    finish();
                                }
                            }
                        }
                    });
                    break;
                default:
                    // Any other what is read as a WeChat pay URL; an obj that is not a String
                    // would throw ClassCastException.
                    getPayInfoFromServer((String)msg.obj);
                    break;
            }
        }
    };

    /**
     * The one-element array lets the callback replace the bean. send() returns before the response
     * arrives, so the value returned is the empty AlipayBean made on the next line, and the parsed
     * bean is used only inside onSuccess.
     */
    protected AlipayBean getAlipayInfoFromServer(String url){
        final AlipayBean[] alipayBean = {new AlipayBean()};
        if(ShopShowActivity.this != null){
            showLoadingDialog();
        }
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                url,
                null,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if(ShopShowActivity.this != null){
                            dismissLoadingDialog();
                        }
                        if(responseInfo != null && responseInfo.result != null){
                            Log.d(TAG,"=========获取到的responseInfo.result为===" + responseInfo.result+"=========");
                            alipayBean[0] = parsePayInfo(responseInfo.result, AlipayBean.class);
                        }
                        // Payment starts only when parsing succeeded and the bean has a sign; a
                        // non-JSON body or missing sign gives the failure toast.
                        if(alipayBean[0] != null && alipayBean[0].getSign() != null){
                            alipay(alipayBean[0]);
                        }else{
                            if(ShopShowActivity.this != null){
                                Toast.makeText(ShopShowActivity.this, "获取支付信息失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Log.d(TAG, "=========onFailure(HttpException e, String s)" + s + "============" + e.toString());
                        if(ShopShowActivity.this != null){
                            dismissLoadingDialog();
                        }
                        e.printStackTrace();
                        Toast.makeText(ShopShowActivity.this, "获取支付信息失败", Toast.LENGTH_SHORT).show();
                    }
                });
        return alipayBean[0];
    }
    /**
     * OrderInfoUtil2_0 turns the bean into a parameter map and joins it into the order string.
     * getSign derives the sign part from that map and the bean's sign, and the two are joined with
     * "&".
     */
    public void alipay(AlipayBean alipayBean) {
        Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(alipayBean);
        String orderParam = OrderInfoUtil2_0.buildOrderParam(params);
        String sign = OrderInfoUtil2_0.getSign(params, alipayBean.getSign());
        final String orderInfo = orderParam + "&" + sign;
        Log.d(TAG, "==========orderInfo=============" + orderInfo);

        // payV2 blocks until the payment UI returns, so it runs on a new thread and passes its
        // result back through handler.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // requestPermissions is asynchronous, so payment continues without waiting for the
                // answer; request code 1 is the one onRequestPermissionsResult checks.
                if (ActivityCompat.checkSelfPermission(ShopShowActivity.this,
                        Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "== in android 6.0, getting permission");
                    ActivityCompat.requestPermissions(ShopShowActivity.this,
                            new String[]{Manifest.permission.READ_PHONE_STATE},
                            1);
                }
                PayTask payTask = new PayTask(ShopShowActivity.this);
                Map<String, String> result = payTask.payV2(orderInfo, true);
                Log.d(TAG, "=================result===" + result.toString());

                // what = SDK_PAY_FLAG sends the result map to the Alipay branch of handleMessage.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only logs whether READ_PHONE_STATE was granted; an empty grantResults counts as not
        // granted.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "=== got granted");
                } else {
                    Log.d(TAG, "=== NOT got granted");
                }
                return;
            }
        }
    }

    /**
     * Lets page script skip the marker URL and start the WeChat request with a URL of its own.
     */
    @JavascriptInterface
    public void startWeixinPay(String url){
        getPayInfoFromServer(url);
    }


    /**
     * Same as startWeixinPay but for Alipay.
     */
    @JavascriptInterface
    public void startAlipay(String url){
        getAlipayInfoFromServer(url);
    }
    @Override
    public void onClick(View v) {
        // Only the back button is handled; it finishes the screen.
        switch (v.getId()){
            case R.id.backButton:
                finish();
                break;

                default:
                    break;
        }

    }
}
