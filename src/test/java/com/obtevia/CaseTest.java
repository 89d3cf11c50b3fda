/*
 * Robolectric tests for the case tab and the screens it leads to. Each test starts a screen, fires
 * onPageFinished with a chosen address through HostTest's finish helper, and then checks the
 * address the WebView last loaded and the next screen started, with its "id" extra. The saved city
 * is written to the SYYJID preferences before a screen starts, because it shapes that screen's
 * first load. The controller helper keeps the ActivityController so that reloadsOnReturn can pause
 * and resume the screen.
 */
package com.obtevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.obtevia.anli.CaseSheJiShowActivity;
import com.obtevia.anli.CaseShowActivity;
import com.obtevia.anli.CaseSuccessActivity;
import com.obtevia.anli.SheJiShiActivity;
import com.obtevia.anli.SheJiShiShenQingActivity;
import com.obtevia.gongdi.GongDiActivity;
import com.obtevia.gongdi.GongDiShowActivity;
import com.obtevia.mine.MySuccessActivity;
import com.obtevia.product.ProductActivity;
import com.obtevia.product.QuanJingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The case tab, designs and designers, site lives and products. */
public class CaseTest extends HostTest {
    /**
     * The query that the site-live detail screen appends after the id.
     */
    private static final String TAIL = "?client=android&is_open_new_activity=true";

    /**
     * commit() writes synchronously, so a screen built right afterwards sees CITYID. The stored
     * value is already in query form, "cityId=119".
     */
    private void saveCity() {
        app.getSharedPreferences("SYYJID", 0).edit().putString("CITYID", "cityId=119").commit();
    }

    /**
     * setup() runs create, start and resume. The controller is returned instead of the activity so
     * that tests can pause and resume it later.
     */
    private <T extends Activity> ActivityController<T> controller(Class<T> cls, String id) {
        return Robolectric.buildActivity(cls, new Intent(app, cls).putExtra("id", id)).setup();
    }

    @Test
    public void caseTabOpensCaseDetailsAndTabs() {
        // With no saved city, the case page loads with no query at all.
        CaseActivity bare = Robolectric.buildActivity(CaseActivity.class).setup().get();
        assertEquals(PageUrls.CASE_URL, loaded(web(bare, R.id.caseWebView)));

        saveCity();
        CaseActivity cases = Robolectric.buildActivity(CaseActivity.class).setup().get();
        WebView page = web(cases, R.id.caseWebView);
        assertEquals(PageUrls.CASE_URL + "?cityId=119", loaded(page));
        // A finished detail address makes the case screen start CaseShowActivity, with the
        // trailing "35" as its id.
        finish(page, PageUrls.CASESHOW_URL + "35");
        opened(cases, CaseShowActivity.class, "35");
        finish(page, PageUrls.CASESHEJISHOW_URL + "12");
        opened(cases, CaseSheJiShowActivity.class, "12");
        // Each tab click starts its screen, and after the last one the case screen must be
        // finishing.
        cases.findViewById(R.id.btn_index).performClick();
        opened(cases, MainActivity.class, null);
        cases.findViewById(R.id.btn_shangcheng).performClick();
        opened(cases, ShopActivity.class, null);
        cases.findViewById(R.id.btn_wo).performClick();
        opened(cases, MineActivity.class, null);
        assertTrue(cases.isFinishing());
    }

    @Test
    public void designCaseOpensDesignerOrSuccess() {
        ActivityController<CaseSheJiShowActivity> c = controller(CaseSheJiShowActivity.class, "12");
        WebView page = web(c.get(), R.id.caseSheJiShowWebView);
        assertEquals(PageUrls.CASESHEJISHOW_URL + "12", loaded(page));
        // The success address hands off to CaseSuccessActivity, not to the base SuccessActivity.
        finish(page, PageUrls.SUCCESS_URL);
        opened(c.get(), CaseSuccessActivity.class, null);
        finish(page, PageUrls.SHEJISHI_URL + "42");
        opened(c.get(), SheJiShiActivity.class, "42");
        // After the page moves to the designer address, pausing and resuming must bring back the
        // design case page for id 12.
        reloadsOnReturn(c, R.id.caseSheJiShowWebView, PageUrls.CASESHEJISHOW_URL + "12", PageUrls.SHEJISHI_URL + "42");
    }

    @Test
    public void designerOpensApplicationOrDesignCase() {
        ActivityController<SheJiShiActivity> c = controller(SheJiShiActivity.class, "42");
        WebView page = web(c.get(), R.id.sheJiShiWebView);
        assertEquals(PageUrls.SHEJISHI_URL + "42", loaded(page));
        finish(page, PageUrls.SHEJISHISHENQING_URL + "7");
        opened(c.get(), SheJiShiShenQingActivity.class, "7");
        finish(page, PageUrls.CASESHEJISHOW_URL + "15");
        opened(c.get(), CaseSheJiShowActivity.class, "15");
        reloadsOnReturn(c, R.id.sheJiShiWebView, PageUrls.SHEJISHI_URL + "42", PageUrls.CASESHEJISHOW_URL + "15");
    }

    @Test
    public void designerApplicationOpensSuccess() {
        ActivityController<SheJiShiShenQingActivity> c = controller(SheJiShiShenQingActivity.class, "7");
        WebView page = web(c.get(), R.id.sheJiShiShenQingWebView);
        assertEquals(PageUrls.SHEJISHISHENQING_URL + "7", loaded(page));
        finish(page, PageUrls.SUCCESS_URL);
        opened(c.get(), CaseSuccessActivity.class, null);
        reloadsOnReturn(c, R.id.sheJiShiShenQingWebView, PageUrls.SHEJISHISHENQING_URL + "7", PageUrls.SUCCESS_URL);
    }

    @Test
    public void caseDetailLoadsItsPage() {
        assertEquals(PageUrls.CASESHOW_URL + "35",
                loaded(web(start(CaseShowActivity.class, "35"), R.id.caseShowWebView)));
    }

    @Test
    public void successScreensLoadTheSuccessPageAndGoBack() {
        // Both subclasses inherit onCreate and onClick, so all three classes must behave the same
        // way.
        for (Class<? extends SuccessActivity> cls : java.util.Arrays.asList(
                SuccessActivity.class, CaseSuccessActivity.class, MySuccessActivity.class)) {
            SuccessActivity success = start(cls, null);
            assertEquals(PageUrls.SUCCESS_URL, loaded(web(success, R.id.successWebView)));
            success.findViewById(R.id.backButton).performClick();
            assertTrue(success.isFinishing());
        }
    }

    @Test
    public void siteLivesOfTheSavedCityOpenTheLive() {
        saveCity();
        GongDiActivity lives = Robolectric.buildActivity(GongDiActivity.class).setup().get();
        WebView page = web(lives, R.id.gongDiWebView);
        // The city query comes first, followed by client and is_open_new_activity, all joined with
        // &.
        assertEquals(PageUrls.GONGDI_URL + "?cityId=119&client=android&is_open_new_activity=true", loaded(page));
        finish(page, PageUrls.GONGDISHOW_URL + "9");
        opened(lives, GongDiShowActivity.class, "9");
        // Calls the JavaScript bridge method directly, as the page would. It must open the same
        // detail screen that a finished link opens.
        lives.toZhuangXiuZhiBoForJs("10");
        opened(lives, GongDiShowActivity.class, "10");
    }

    @Test
    public void siteLiveAppointmentOpensSuccess() {
        GongDiShowActivity live = start(GongDiShowActivity.class, "9");
        assertEquals(PageUrls.GONGDISHOW_URL + "9" + TAIL, loaded(web(live, R.id.gongDiShowView)));
        live.toSuccessForJs();
        opened(live, SuccessActivity.class, null);
    }

    @Test
    public void productOpensSuccessOrPanorama() throws Exception {
        ProductActivity product = start(ProductActivity.class, "4");
        WebView page = web(product, R.id.productWebView);
        // Only the prefix is checked, because the product address may carry a query after the id.
        assertTrue(loaded(page).startsWith(PageUrls.PRODUCT_URL + "4"));
        finish(page, PageUrls.SUCCESS_URL);
        opened(product, SuccessActivity.class, null);
        // An address that matches none of the app's page patterns is treated as a panorama and
        // passed whole as the "url" extra.
        String panorama = "http://www.vendor.example/pinkwood/room4.html";
        finish(page, panorama);
        Intent intent = opened(product, QuanJingActivity.class, null);
        assertEquals(panorama, intent.getStringExtra("url"));
        // Starting the panorama screen with that intent must load exactly the passed address.
        assertEquals(panorama, loaded(web(start(intent), R.id.quanJingWebView)));
    }

    @Test
    public void panoramaRefusesANonWebAddress() {
        // A file: address is neither http nor https, so QuanJingActivity must finish at once
        // without loading anything, and the last loaded address stays null.
        Intent intent = new Intent(app, QuanJingActivity.class).putExtra("url", "file:///sdcard/room.html");
        QuanJingActivity panorama = Robolectric.buildActivity(QuanJingActivity.class, intent).setup().get();
        assertTrue(panorama.isFinishing());
        assertNull(loaded(web(panorama, R.id.quanJingWebView)));
    }
}
