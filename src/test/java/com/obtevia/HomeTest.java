/*
 * Robolectric tests for MainActivity and the screens it opens. They cover the city lookup from a
 * location fix, the fallback city, the saved city, the tab and title-bar buttons, the JavaScript
 * bridge calls and the user id read from the page, as well as the city chooser, feedback, login
 * and detail screens. Work that reaches AppServer finishes on background threads, so those tests
 * poll with await or awaitHome, which idle the main looper between checks. Location permission is
 * granted before MainActivity starts, so it begins locating without asking; the one test that
 * leaves it ungranted drives the request by hand.
 */
package com.obtevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.obtevia.gongdi.GongDiActivity;
import com.obtevia.gongdi.GongDiShowActivity;
import com.obtevia.product.ProductActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Home, city, feedback, login and the home page's detail screens. */
public class HomeTest extends HostTest {

    private SharedPreferences prefs() {
        return app.getSharedPreferences("SYYJID", 0);
    }

    private MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String cityShown(MainActivity main) {
        return ((TextView) main.findViewById(R.id.chooseCity)).getText().toString();
    }

    @Test
    public void firstStartLocatesTheCityAndLoadsItsHome() throws Exception {
        // Granting before setup lets onCreate start locating without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = startMain();
        // The fix reports "厦门市". The app must map it to cityId=120, save both the id and the name
        // without the trailing 市, and show that name.
        main.onLocationChanged(fix("厦门市", 0));
        awaitHome(web(main, R.id.homeWebView), "cityId=120&client=android");
        assertEquals("cityId=120", prefs().getString("CITYID", null));
        assertEquals("厦门", prefs().getString("CITYNAME", null));
        assertEquals("厦门", cityShown(main));
    }

    @Test
    public void aCityTheServerDoesNotKnowShowsTheNetworkError() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = startMain();
        main.onLocationChanged(fix("北京市", 0));
        // AppServer has no id for this city, so the lookup fails and the app toasts its network
        // error.
        await(() -> "网络出错".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void locationStopsWhenHomeCloses() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // mlocationClient is private, so it is read by reflection in order to check isStarted
        // directly.
        Field field = MainActivity.class.getDeclaredField("mlocationClient");
        field.setAccessible(true);
        AMapLocationClient client = (AMapLocationClient) field.get(home.get());
        await(client::isStarted);
        // A failed fix, with error code 12 and no city, arrives before the screen closes.
        home.get().onLocationChanged(fix(null, 12));
        // Closing the screen through pause, stop and destroy must leave the location client
        // stopped.
        home.pause().stop().destroy();
        await(() -> !client.isStarted());
    }

    @Test
    public void outsideLinksOpenInTheBrowserNotInTheHomePage() {
        MainActivity main = startMain();
        WebView home = web(main, R.id.homeWebView);
        // shouldOverrideUrlLoading returns true for both addresses. The app's own address is
        // loaded into the same WebView, while the foreign address is not loaded and goes to the
        // browser instead, so the last loaded address stays CASE_URL.
        assertTrue(shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, PageUrls.CASE_URL));
        assertEquals(PageUrls.CASE_URL, loaded(home));
        assertTrue(shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, "http://other.example/page"));
        assertEquals(PageUrls.CASE_URL, loaded(home));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://other.example/page", browser.getDataString());
    }

    @Test
    public void firstStartAsksForLocationAndAFailedFixFallsBackToQuanzhou() throws Exception {
        // Without a grant, starting home must first request fine location.
        MainActivity main = startMain();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Answers the request as granted, with request code 1, in place of the system dialog.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Error code 12 with no city counts as a failed fix. The city falls back to 泉州 with
        // cityId=119, which is saved and shown, and a toast starting with 定位失败 appears.
        main.onLocationChanged(fix(null, 12));
        await(() -> "泉州".equals(cityShown(main)));
        assertEquals("cityId=119", prefs().getString("CITYID", null));
        assertEquals("泉州", prefs().getString("CITYNAME", null));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("定位失败"));
    }

    @Test
    public void savedCityLoadsItsHome() throws Exception {
        // A saved id and name skip the lookup, so the home page loads with cityId=118 and shows
        // the saved name.
        prefs().edit().putString("CITYID", "cityId=118").putString("CITYNAME", "福州").commit();
        MainActivity main = startMain();
        awaitHome(web(main, R.id.homeWebView), "cityId=118&client=android");
        assertEquals("福州", cityShown(main));
    }

    @Test
    public void homePageCallsOpenTheirScreensWithTheId() {
        MainActivity main = startMain();
        // Each bridge method is called as the page would call it and must start its screen with
        // the same id. The site-live list call takes no id.
        main.toSliderForJs("1");
        opened(main, SliderActivity.class, "1");
        main.toZhuangXiuFuWuForJs("2");
        opened(main, ZhuangXiuFuWuActivity.class, "2");
        main.toZhuangXiuZhiBoForJs("3");
        opened(main, GongDiShowActivity.class, "3");
        main.toZhuangXiuZhiBoLieBiaoForJs();
        opened(main, GongDiActivity.class, null);
        main.toZhuangXiuChanPinForJs("4");
        opened(main, ProductActivity.class, "4");
        main.toGuangGaoForJs("5");
        opened(main, GuangGaoActivity.class, "5");
    }

    @Test
    public void userIdFromThePageIsSaved() {
        MainActivity main = startMain();
        WebView home = web(main, R.id.homeWebView);
        // A finished home load makes the app run getUserId() in the page. The reply comes back
        // JSON-encoded, so "\"42\"" is stored as 42.
        finish(home, PageUrls.HOME_URL);
        assertEquals("getUserId()", shadowOf(home).getLastEvaluatedJavascript());
        answer(home, "\"42\"");
        assertEquals("42", prefs().getString("USERID", null));

        // With USERID empty, setUserId() asks the page through a different script,
        // get_user_id_from_index_page().
        prefs().edit().putString("USERID", "").commit();
        main.setUserId();
        assertEquals("get_user_id_from_index_page()", shadowOf(home).getLastEvaluatedJavascript());
        answer(home, "\"43\"");
        assertEquals("43", prefs().getString("USERID", null));

        // The one-argument form stores the given id directly and runs no script.
        main.setUserId("44");
        assertEquals("44", prefs().getString("USERID", null));
    }

    @Test
    public void tabsAndTitleBarOpenTheirScreens() {
        MainActivity main = startMain();
        // Each button starts its screen, and after the case tab the home screen must be finishing.
        main.findViewById(R.id.chooseCity).performClick();
        opened(main, ChooseCityActivity.class, null);
        main.findViewById(R.id.topFankui).performClick();
        opened(main, FeedBackActivity.class, null);
        main.findViewById(R.id.btn_shangcheng).performClick();
        opened(main, ShopActivity.class, null);
        main.findViewById(R.id.btn_wo).performClick();
        opened(main, MineActivity.class, null);
        main.findViewById(R.id.btn_anli).performClick();
        opened(main, CaseActivity.class, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void loginPageOpensTheLoginScreen() {
        MainActivity main = startMain();
        // Finishing the login address on the home page hands over to LoginActivity and closes
        // home.
        finish(web(main, R.id.homeWebView), PageUrls.LOGIN_URL);
        opened(main, LoginActivity.class, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void chosenCityOpensItsHome() throws Exception {
        ChooseCityActivity choose = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
        assertEquals(PageUrls.CITY_URL, loaded(web(choose, R.id.cityWebView)));
        // The chooser reports the pick by loading its own address with cityId and a URL-encoded
        // cityName. The intent it starts carries the pick to MainActivity.
        finish(web(choose, R.id.cityWebView), PageUrls.CITY_URL + "?cityId=120&cityName=%E5%8E%A6%E9%97%A8");
        Intent intent = opened(choose, MainActivity.class, null);
        assertTrue(choose.isFinishing());

        // Starting home with that intent must load the chosen city's home page and must show and
        // save the city's name and id.
        MainActivity main = start(intent);
        awaitHome(web(main, R.id.homeWebView), "cityId=120&client=android");
        assertEquals("厦门", cityShown(main));
        assertEquals("cityId=120", prefs().getString("CITYID", null));
        assertEquals("厦门", prefs().getString("CITYNAME", null));
    }

    @Test
    public void feedbackSubmitCallsThePage() {
        FeedBackActivity feedBack = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        WebView page = web(feedBack, R.id.feedBackWebView);
        assertEquals(PageUrls.FEEDBACK_URL, loaded(page));
        // Submit runs saveFeedBack() in the page and toasts success without waiting for a reply.
        feedBack.findViewById(R.id.tiJiaoBtn).performClick();
        assertEquals("saveFeedBack()", shadowOf(page).getLastEvaluatedJavascript());
        assertEquals("意见反馈成功.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginGoesHomeWhenTheH5LoginDoes() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebView page = web(login, R.id.loginWebView);
        // The login address carries a client=android query, so only its start is compared.
        assertTrue(loaded(page).startsWith(PageUrls.LOGIN_URL + "?client=android"));
        // A finished home address must send the login screen on to MainActivity and close it.
        finish(page, PageUrls.HOME_URL);
        opened(login, MainActivity.class, null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void homeDetailScreensLoadThePageForTheId() {
        // The slider and service screens append this query after the id, while the ad screen loads
        // its address with the id only.
        String tail = "?client=android&is_open_new_activity=true";
        assertEquals(PageUrls.SLIDER_URL + "1" + tail,
                loaded(web(start(SliderActivity.class, "1"), R.id.sliderWebView)));
        assertEquals(PageUrls.ZXFW_URL + "2" + tail,
                loaded(web(start(ZhuangXiuFuWuActivity.class, "2"), R.id.zxfwWebView)));
        assertEquals(PageUrls.GUANGGAO_URL + "5",
                loaded(web(start(GuangGaoActivity.class, "5"), R.id.adWebView)));
    }
}
