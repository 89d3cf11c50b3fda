/*
 * Robolectric tests of the shop tab, the second-hand list, the product screen's WeChat and Alipay
 * payments, and the screens that show the outcome. Payment tests reach the app's code the way the
 * page would. A URL passes through the WebView client's shouldOverrideUrlLoading, the app
 * evaluates a global JavaScript function, and the test answers it through HostTest's answer
 * helper. Results that arrive later are waited for with await. AppServer supplies the pay-info
 * URLs, the Alipay keys and the signed order content that the checks compare against.
 */
package com.obtevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.obtevia.javabean.AlipayBean;
import com.obtevia.mine.MyOrdersActivity;
import com.obtevia.shop.PayFailActivity;
import com.obtevia.shop.PaySuccessActivity;
import com.obtevia.shop.ShopSecondActivity;
import com.obtevia.shop.ShopShowActivity;
import com.obtevia.utils.OrderInfoUtil2_0;
import com.obtevia.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Signature;
import java.util.HashMap;
import java.util.Map;

import appserver.AppServer;

/** The shop tab, second-hand list, product payment and its result screens. */
public class ShopTest extends HostTest {

    @Test
    public void shopTabOpensProductsSecondHandAndTabs() {
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        WebView page = web(shop, R.id.shopWebView);
        shop.toShopShowForJs("8");
        opened(shop, ShopShowActivity.class, "8");
        shop.toSecondShopForJs("3");
        opened(shop, ShopSecondActivity.class, "3");
        // The id after SHOPSHOW_URL, here 9, is the one handed on to the product screen.
        finish(page, PageUrls.SHOPSHOW_URL + "9");
        opened(shop, ShopShowActivity.class, "9");
        shop.findViewById(R.id.btn_index).performClick();
        opened(shop, MainActivity.class, null);
        shop.findViewById(R.id.btn_anli).performClick();
        opened(shop, CaseActivity.class, null);
        shop.findViewById(R.id.btn_wo).performClick();
        opened(shop, MineActivity.class, null);
        assertTrue(shop.isFinishing());
    }

    @Test
    public void shopTabReloadsItsPageOnReturn() {
        reloadsOnReturn(Robolectric.buildActivity(ShopActivity.class).setup(), R.id.shopWebView,
                PageUrls.SHOP_URL, PageUrls.SHOPSHOW_URL + "9");
    }

    @Test
    public void secondHandListOpensProductsBackAndTabs() {
        ShopSecondActivity second = start(ShopSecondActivity.class, "3");
        WebView page = web(second, R.id.shopSecondWebView);
        assertEquals(PageUrls.SHOPSECOND_URL + "3", loaded(page));
        second.toShopShowForJs("8");
        opened(second, ShopShowActivity.class, "8");
        second.findViewById(R.id.btn_index).performClick();
        opened(second, MainActivity.class, null);
        second.findViewById(R.id.btn_anli).performClick();
        opened(second, CaseActivity.class, null);
        second.findViewById(R.id.btn_wo).performClick();
        opened(second, MineActivity.class, null);

        ShopSecondActivity other = start(ShopSecondActivity.class, "4");
        other.findViewById(R.id.backButton).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void weixinPayFetchesThePayInfoAndShowsTheResult() throws Exception {
        final ShopShowActivity product = start(ShopShowActivity.class, "8");
        WebView page = web(product, R.id.shopShowWebView);
        // A true result means the client handles the URL itself; for the run_native_pay address it
        // asks the page for the pay info by evaluating global_function_weixin_pay().
        assertTrue(shadowOf(page).getWebViewClient()
                .shouldOverrideUrlLoading(page, "http://h5.shop-app.example/run_native_pay"));
        assertEquals("global_function_weixin_pay()", shadowOf(page).getLastEvaluatedJavascript());
        // evaluateJavascript reports values as JSON, so a string answer arrives wrapped in quotes;
        // the order id 1001 is the tail of this URL.
        answer(page, "\"" + AppServer.WEIXIN_PAY_INFO_URL + "1001\"");
        // The pay info comes back later, so the test waits until an intent started for a result
        // appears; its bean is what WXPayEntryActivity is built with below.
        Intent payIntent = await(() -> shadowOf(product).getNextStartedActivityForResult()).intent;
        WeiXinPayBean bean = (WeiXinPayBean) payIntent.getSerializableExtra("weiXinPayBean");
        assertEquals("1001", bean.getOrder_id());
        assertEquals("Sign=WXPay", bean.getPackageX());
        assertEquals(32, bean.getSign().length());
        // Any other URL is also taken over and handed out as an ACTION_VIEW intent instead of
        // being loaded in the page.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://other.example/pay"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(product).getNextStartedActivity().getAction());

        // No WeChat app here: the request isn't sent, so the screen closes unpaid.
        WXPayEntryActivity pay = start(payIntent);
        assertTrue(pay.isFinishing());
        // errCode 0 opens the success screen and -2, WeChat's user-cancel code, opens the failure
        // screen; both carry the bean's order id, 1001.
        PayResp paid = new PayResp();
        paid.errCode = 0;
        pay.onResp(paid);
        opened(pay, PaySuccessActivity.class, "1001");
        PayResp cancelled = new PayResp();
        cancelled.errCode = -2;
        pay.onResp(cancelled);
        opened(pay, PayFailActivity.class, "1001");

        // WeChat's callback starts the screen without the bean.
        WXPayEntryActivity callback = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        callback.onResp(paid);
        opened(callback, PaySuccessActivity.class, null);
    }

    @Test
    public void weixinPayShowsTheServersErrorForAnUnknownOrder() throws Exception {
        ShopShowActivity product = start(ShopShowActivity.class, "8");
        // The server's message for the unknown order 9999 is shown as a toast and nothing starts;
        // a URL whose reply holds no pay info gets the app's own failure toast instead.
        product.startWeixinPay(AppServer.WEIXIN_PAY_INFO_URL + "9999");
        await(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(product).getNextStartedActivity());
        product.startWeixinPay("http://api.app.example/interface/cities/get_city_id_by_name?name=%E6%B3%89%E5%B7%9E");
        await(() -> "获取支付信息失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(product).getNextStartedActivity());
    }

    @Test
    public void alipayEndsUnpaidOrPaidForThePagesOrder() throws Exception {
        final ShopShowActivity product = start(ShopShowActivity.class, "8");
        final WebView page = web(product, R.id.shopShowWebView);
        // The zhi_fu_bao_pay address starts Alipay by evaluating global_function_alipay_pay();
        // after the pay-info answer, the app asks the page for the order id with getPayOrderId()
        // before it picks a result screen.
        assertTrue(shadowOf(page).getWebViewClient()
                .shouldOverrideUrlLoading(page, "http://h5.shop-app.example/zhi_fu_bao_pay"));
        assertEquals("global_function_alipay_pay()", shadowOf(page).getLastEvaluatedJavascript());
        answer(page, "\"" + AppServer.ALIPAY_PAY_INFO_URL + "1001\"");
        await(() -> "getPayOrderId()".equals(shadowOf(page).getLastEvaluatedJavascript()));
        answer(page, "1001");
        opened(product, PayFailActivity.class, "1001");

        // handler is private, so reflection reaches it to post a what-1 message whose map holds
        // resultStatus 9000; the test expects that message to open the success screen once the
        // order id has been asked for again.
        Field field = ShopShowActivity.class.getDeclaredField("handler");
        field.setAccessible(true);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "9000");
        ((Handler) field.get(product)).obtainMessage(1, result).sendToTarget();
        await(() -> "getPayOrderId()".equals(shadowOf(page).getLastEvaluatedJavascript()));
        answer(page, "1001");
        opened(product, PaySuccessActivity.class, "1001");
    }

    @Test
    public void alipayOrderStringCarriesTheContentTheServerSigned() throws Exception {
        // Serialising the server's pay info and parsing it back as an AlipayBean gives the bean
        // the order string is built from.
        AlipayBean bean = JSON.parseObject(JSON.toJSONString(AppServer.alipayPayInfo("1002")), AlipayBean.class);
        Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(bean);
        // The map must leave out sign, which is not part of the signed content, and must keep
        // biz_content.
        assertTrue(!params.containsKey("sign") && params.containsKey("biz_content"));
        // Verifying the server's SHA256withRSA signature over AppServer.join of the app's map
        // proves the app rebuilt exactly the signed content; any missing, extra or changed
        // parameter makes verify return false.
        Signature check = Signature.getInstance("SHA256withRSA");
        check.initVerify(AppServer.alipayKeys.getPublic());
        check.update(AppServer.join(params).getBytes("UTF-8"));
        assertTrue(check.verify(java.util.Base64.getDecoder().decode(bean.getSign())));

        AlipayBean small = new AlipayBean();
        small.setApp_id("2021");
        // The empty method and the unset fields must not appear: the output holds only app_id and
        // biz_content, in that order. Values are URL-encoded as UTF-8, with a space as + and & as
        // %26.
        small.setMethod("");
        small.setBiz_content("{\"subject\":\"餐桌 A&B\"}");
        Map<String, String> smallParams = OrderInfoUtil2_0.buildOrderParamMap(small);
        assertEquals("app_id=2021&biz_content=%7B%22subject%22%3A%22%E9%A4%90%E6%A1%8C+A%26B%22%7D",
                OrderInfoUtil2_0.buildOrderParam(smallParams));
        // getSign URL-encodes the sign value too: + becomes %2B, / becomes %2F and = becomes %3D.
        assertEquals("sign=a%2Bb%2F%3D", OrderInfoUtil2_0.getSign(smallParams, "a+b/="));
    }

    @Test
    public void paySuccessGoesToShopsOrMyOrders() {
        PaySuccessActivity success = start(PaySuccessActivity.class, "1001");
        WebView page = web(success, R.id.paySuccessWebView);
        assertEquals(PageUrls.PAYSUCCESS_URL + "1001", loaded(page));
        finish(page, PageUrls.MYORDERS_URL);
        opened(success, MyOrdersActivity.class, null);
        finish(page, PageUrls.SHOP_URL);
        opened(success, ShopActivity.class, null);

        // A fresh screen checks that the back button finishes it.
        PaySuccessActivity back = start(PaySuccessActivity.class, "1001");
        back.findViewById(R.id.backButton).performClick();
        assertTrue(back.isFinishing());
    }

    @Test
    public void payFailGoesToShops() {
        PayFailActivity fail = start(PayFailActivity.class, "1001");
        WebView page = web(fail, R.id.payFailWebView);
        assertEquals(PageUrls.PAYFAIL_URL + "1001", loaded(page));
        finish(page, PageUrls.SHOP_URL);
        opened(fail, ShopActivity.class, null);

        PayFailActivity back = start(PayFailActivity.class, "1001");
        back.findViewById(R.id.backButton).performClick();
        assertTrue(back.isFinishing());
    }
}
