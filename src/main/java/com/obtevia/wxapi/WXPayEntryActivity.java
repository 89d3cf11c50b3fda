/*
 * Sends a WeChat Pay request and handles its result. When show starts this activity with a
 * WeiXinPayBean extra, onCreate builds a PayReq from the bean and sends it. An intent without that
 * extra is passed to the IWXAPI by onCreate, or by onNewIntent when the activity receives a new
 * intent, and the IWXAPI calls onResp with the response. onResp opens the success or failure
 * screen with the order id and finishes. onCreate sets the bean and api fields, which the
 * callbacks then read.
 */
package com.obtevia.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.obtevia.R;
import com.obtevia.WeiXinPayBean;
import com.obtevia.shop.PayFailActivity;
import com.obtevia.shop.PaySuccessActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付
 */
public class WXPayEntryActivity extends Activity implements
        IWXAPIEventHandler {

    private static final String PAY_SUCCESS_URL = "http://h5.shop.example/#/shop/paysuccess/";

    private static final String PAY_FAIL_URL = "http://h5.shop.example/#/shop/payfail/";

    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI api;

    private WeiXinPayBean weiXinPayBean;

    /**
     * Starts this activity for a result, with the bean as a Serializable extra; only the success
     * branch of onResp calls setResult(RESULT_OK).
     */
    public static void show(Activity activity, WeiXinPayBean weiXinPayBean, int requestCode) {
        Intent intent = new Intent(activity, WXPayEntryActivity.class);
        intent.putExtra("weiXinPayBean", weiXinPayBean);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as the Activity overload, but the result is delivered through the fragment's
     * startActivityForResult.
     */
    public static void show(Fragment fragment, WeiXinPayBean weiXinPayBean, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), WXPayEntryActivity.class);
        intent.putExtra("weiXinPayBean", weiXinPayBean);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        // The bean is null when the activity was not started through show, and then the intent is
        // treated as a WeChat callback and not as a pay request.
        weiXinPayBean = (WeiXinPayBean) getIntent().getSerializableExtra("weiXinPayBean");
        api = WXAPIFactory.createWXAPI(getApplicationContext(), null);
        if (weiXinPayBean != null) {
            // With a bean present, the api is created again using the order's app id before pay
            // sends the request.
            api = WXAPIFactory.createWXAPI(getApplicationContext(), weiXinPayBean.getAppId());
            pay(this, weiXinPayBean);
        } else {
            api.handleIntent(getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest intent, and handleIntent passes it to
        // the handler, which calls onResp.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "WXPayEntryActivity onResp, errCode = " + resp.errCode);
        Log.d(TAG, "WXPayEntryActivity onResp, getType = " + resp.getType());
        Log.d(TAG, "WXPayEntryActivity onResp, COMMAND_PAY_BY_WX = " + ConstantsAPI.COMMAND_PAY_BY_WX);
        // Only pay responses are acted on. ERR_OK is success, and every other code opens the
        // failure page. Both paths finish this screen.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                setResult(RESULT_OK);
                Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(this, PaySuccessActivity.class);
                // The bean is null if this instance was created from an intent without the extra,
                // so the id extra may be null.
                intent.putExtra("id", weiXinPayBean == null ? null : weiXinPayBean.getOrder_id());
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(this, PayFailActivity.class);
                intent.putExtra("id", weiXinPayBean == null ? null : weiXinPayBean.getOrder_id());
                startActivity(intent);
                finish();
            }
        }
    }

    public void pay(Context context, WeiXinPayBean weiXinPayBean) {
        // pay uses its own IWXAPI to register the app id and send the request, not the api field.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
        // 将该app注册到微信
        msgApi.registerApp(weiXinPayBean.getAppId());
        // Every PayReq field is copied unchanged from the bean.
        PayReq request = new PayReq();
        request.appId = weiXinPayBean.getAppId();
        request.partnerId = weiXinPayBean.getPartnerid();
        request.prepayId = weiXinPayBean.getPrepay_id();
        request.packageValue = weiXinPayBean.getPackageX();
        request.nonceStr = weiXinPayBean.getNonceStr();
        request.timeStamp = weiXinPayBean.getTimeStamp();
        request.sign = weiXinPayBean.getSign();
        // If sendReq returns false, the screen closes without setting a result; on true the
        // activity stays open until onResp.
        boolean result = msgApi.sendReq(request);
        if (!result) {
            finish();
        }
    }
}
