/*
 * Plain checks of JsonUtils' parsers and Tool's URL builders on literal strings, using HostTest's
 * app as the context for the one WebView.
 */
package com.obtevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.webkit.WebView;

import com.obtevia.javabean.InitDataBean;
import com.obtevia.utils.JsonUtils;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** JsonUtils' parsing rules and Tool's addresses. */
public class UtilsTest extends HostTest {

    @Test
    public void initDataParsesTheResultAndRejectsMalformedJson() {
        InitDataBean data = JsonUtils.getInitData(
                "{\"comment\":\"ok\",\"result\":{\"city_id\":\"119\",\"current_city\":\"泉州\",\"latest_android_version\":\"2.1\"}}");
        assertEquals("119", data.getResult().getCity_id());
        assertEquals("泉州", data.getResult().getCurrent_city());
        assertEquals("2.1", data.getResult().getLatest_android_version());
        // Malformed JSON yields null instead of throwing.
        assertNull(JsonUtils.getInitData("{\"comment\":"));
    }

    @Test
    public void loginDataHoldsTheUuidOnlyOnSuccess() {
        assertEquals(Arrays.asList("success", "u-1"), JsonUtils.getLoginData("{\"result\":\"success\",\"uuid\":\"u-1\"}"));
        assertEquals(Arrays.asList("fail"), JsonUtils.getLoginData("{\"result\":\"fail\"}"));
        // A success with no uuid gives null, as does text that is not JSON; a failure gives a
        // one-item list.
        assertNull(JsonUtils.getLoginData("{\"result\":\"success\"}"));
        assertNull(JsonUtils.getLoginData("not json"));
    }

    @Test
    public void passWordIsTheTokenOn200ElseTheMessage() {
        // status is accepted as the number 200; a non-200 status, here the string "401", returns
        // the message, and 200 without a token returns null.
        assertEquals("t0k", JsonUtils.getPassWord("{\"status\":200,\"token\":\"t0k\"}"));
        assertEquals("密码错误", JsonUtils.getPassWord("{\"status\":\"401\",\"message\":\"密码错误\"}"));
        assertNull(JsonUtils.getPassWord("{\"status\":200}"));
    }

    @Test
    public void locationInfoIsTheCityOfTheAddress() {
        assertEquals("泉州市", JsonUtils.getLocationInfo("{\"result\":{\"addressComponent\":{\"city\":\"泉州市\"}}}"));
        // A result without addressComponent gives null.
        assertNull(JsonUtils.getLocationInfo("{\"result\":{}}"));
    }

    @Test
    public void openWebViewAddsTheClientAndTheNewActivityFlag() {
        WebView webView = new WebView(app);
        Map<String, Object> options = new HashMap<>();
        Tool.openWebView(webView, PageUrls.SHOP_URL, options);
        // With no isOpenNewActivity option the flag is false; a URL that already has a query gets
        // the parameters joined with &.
        assertEquals(PageUrls.SHOP_URL + "?client=android&is_open_new_activity=false", loaded(webView));
        options.put("isOpenNewActivity", true);
        Tool.openWebView(webView, PageUrls.HOME_URL + "?cityId=119", options);
        assertEquals(PageUrls.HOME_URL + "?cityId=119&client=android&is_open_new_activity=true", loaded(webView));
    }

    @Test
    public void ensureUrlWithClientAddsTheClientOnce() {
        assertEquals(PageUrls.CASE_URL + "?client=android", Tool.ensureUrlWithClient(PageUrls.CASE_URL));
        assertEquals(PageUrls.CASE_URL + "?cityId=1&client=android", Tool.ensureUrlWithClient(PageUrls.CASE_URL + "?cityId=1"));
        // MINE_URL comes back unchanged.
        assertEquals(PageUrls.MINE_URL, Tool.ensureUrlWithClient(PageUrls.MINE_URL));
    }
}
