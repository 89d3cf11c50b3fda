/*
 * Robolectric tests of the mine tab and the screens it opens. Each test builds an activity and
 * drives it by clicking views, by calling its bridge methods or through HostTest helpers on its
 * WebView. It then checks the intents the activity starts, the dialogs it shows or the JavaScript
 * it evaluates. The private helpers read Robolectric's shared state: ShadowAlertDialog's latest
 * dialog and each activity's queue of started intents. Every getNextStartedActivity call removes
 * one intent from that queue, so checks must follow the order in which the intents were started.
 * Work posted to the main looper runs only when the looper is idled, which tap and fromPage do
 * before they return.
 */
package com.obtevia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.obtevia.anli.CaseSheJiShowActivity;
import com.obtevia.anli.SheJiShiActivity;
import com.obtevia.gongdi.GongDiShowActivity;
import com.obtevia.mine.AboutUsActivity;
import com.obtevia.mine.HelpAndFeedBackActivity;
import com.obtevia.mine.MyCollectionActivity;
import com.obtevia.mine.MyFollowActivity;
import com.obtevia.mine.MyLivesActivity;
import com.obtevia.mine.MyOrdersActivity;
import com.obtevia.mine.MySuccessActivity;
import com.obtevia.mine.OrderShowActivity;
import com.obtevia.mine.ShenQingShouHouActivity;
import com.obtevia.mine.ShouHouActivity;
import com.obtevia.mine.UserEditActivity;
import com.obtevia.shop.ShopShowActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The mine tab and its screens. */
public class MineTest extends HostTest {

    /**
     * setup() runs create, start, postCreate, resume and visible, so the views and the WebView
     * exist before any click.
     */
    private MineActivity startMine() {
        return Robolectric.buildActivity(MineActivity.class).setup().get();
    }

    private static void assertShareBoard() {
        // The item names come from the SHARE_MEDIA stub, so the expected order follows the display
        // list the screen hands to ShareAction.
        AlertDialog board = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(board.isShowing());
        assertArrayEquals(new CharSequence[]{"新浪微博", "微信朋友圈", "微信"}, shadowOf(board).getItems());
        // Dismissing matters for the second call: if that call showed no new dialog,
        // getLatestDialog would still return this one and isShowing would then fail.
        board.dismiss();
    }

    /** Taps a button of the dialog shown last. */
    private static void tap(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        // Runs what the click posted to the main looper, such as an evaluateJavascript call,
        // before the caller inspects the page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page calls the bridge, as WebView does, on a thread other than the UI thread. */
    private static void fromPage(Runnable call) throws Exception {
        // A one-slot array is used because the lambda may only capture effectively final locals;
        // it carries the bridge thread's failure back.
        Throwable[] failure = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        bridge.start();
        // join waits for the call to end and makes its write to failure visible here; without it
        // the check could run before the call finishes.
        bridge.join();
        if (failure[0] != null) {
            // An exception left on the bridge thread would not fail the test, so it is rethrown
            // here.
            throw new AssertionError(failure[0]);
        }
        // Work the call hands to the UI thread, for example through runOnUiThread as the
        // ShareAction stub does, waits in the main looper until this point.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertDials(MineActivity mine) {
        // Removes the next intent from the queue, so each expected dial needs its own call.
        Intent dial = shadowOf(mine).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:05550000000", dial.getDataString());
    }

    @Test
    public void shareButtonAndPageOpenTheShareBoard() {
        MineActivity mine = startMine();
        mine.findViewById(R.id.fenxiangButton).performClick();
        assertShareBoard();
        mine.fenxiangClickForJs();
        assertShareBoard();
    }

    @Test
    public void editedUserReloadsTheMinePage() throws Exception {
        MineActivity mine = startMine();
        mine.findViewById(R.id.editUserButton).performClick();
        // The edit screen is started for a result; receiveResult below feeds this intent back, and
        // Robolectric matches it to that request code.
        Intent editIntent = shadowOf(mine).getNextStartedActivityForResult().intent;
        assertEquals(UserEditActivity.class.getName(), editIntent.getComponent().getClassName());

        UserEditActivity edit = start(editIntent);
        WebView editPage = web(edit, R.id.userEditWebView);
        assertEquals(PageUrls.USERCENTERURL, loaded(editPage));
        finish(editPage, PageUrls.BASE_URL + "/mine");
        // Finishing the edit page on a mine URL sets result code 1 and closes the screen.
        assertEquals(1, shadowOf(edit).getResultCode());
        assertTrue(edit.isFinishing());

        WebView page = web(mine, R.id.mineWebView);
        // Loading another URL first means the check below passes only if receiving result 1
        // reloads MINE_URL.
        page.loadUrl(PageUrls.USERCENTERURL);
        shadowOf(mine).receiveResult(editIntent, 1, null);
        assertEquals(PageUrls.MINE_URL, loaded(page));

        UserEditActivity back = Robolectric.buildActivity(UserEditActivity.class).setup().get();
        back.findViewById(R.id.backButton).performClick();
        assertTrue(back.isFinishing());
    }

    @Test
    public void minePagesHandOffToTheirScreens() {
        MineActivity mine = startMine();
        WebView page = web(mine, R.id.mineWebView);
        finish(page, PageUrls.USERCENTERURL);
        opened(mine, UserEditActivity.class, null);
        finish(page, PageUrls.SHOUHOU_URL);
        opened(mine, ShouHouActivity.class, null);
        finish(page, PageUrls.MYLIVES_URL);
        opened(mine, MyLivesActivity.class, null);
        finish(page, PageUrls.ABOUTUS_URL);
        opened(mine, AboutUsActivity.class, null);
        finish(page, PageUrls.MYCOLLECTION_URL);
        opened(mine, MyCollectionActivity.class, null);
        finish(page, PageUrls.MYFOLLOW_URL);
        opened(mine, MyFollowActivity.class, null);
        finish(page, PageUrls.MYORDERS_URL);
        opened(mine, MyOrdersActivity.class, null);
        finish(page, PageUrls.HELPANDFEEDBACK_URL);
        opened(mine, HelpAndFeedBackActivity.class, null);
        // A tel: URL must dial instead of opening a screen, and the callNumber bridge must build
        // the same ACTION_DIAL intent.
        finish(page, "tel:05550000000");
        assertDials(mine);
        mine.callNumber("05550000000");
        assertDials(mine);
    }

    @Test
    public void loginPageLogsOut() {
        // The id is stored before the screen starts, so the test can see the login hand-off remove
        // it.
        app.getSharedPreferences("SYYJID", 0).edit().putString("USERID", "42").commit();
        MineActivity mine = startMine();
        finish(web(mine, R.id.mineWebView), PageUrls.LOGIN_URL);
        assertNull(app.getSharedPreferences("SYYJID", 0).getString("USERID", null));
        opened(mine, LoginActivity.class, null);
        assertTrue(mine.isFinishing());
    }

    @Test
    public void mineTabsOpenTheOtherTabs() {
        MineActivity mine = startMine();
        mine.findViewById(R.id.btn_index).performClick();
        opened(mine, MainActivity.class, null);
        mine.findViewById(R.id.btn_anli).performClick();
        opened(mine, CaseActivity.class, null);
        mine.findViewById(R.id.btn_shangcheng).performClick();
        opened(mine, ShopActivity.class, null);
        assertTrue(mine.isFinishing());
    }

    @Test
    public void afterSalesApplicationGoesBackToMine() throws Exception {
        // Built with no intent, the after-sales list still loads SHOUHOU_URL; finishing its
        // application page on MINE_URL leads back to the mine tab.
        ShouHouActivity shouHou = Robolectric.buildActivity(ShouHouActivity.class).setup().get();
        WebView page = web(shouHou, R.id.shouHouWebView);
        assertEquals(PageUrls.SHOUHOU_URL, loaded(page));
        finish(page, PageUrls.SHOUHOUSHENQING_URL);
        ShenQingShouHouActivity apply = start(opened(shouHou, ShenQingShouHouActivity.class, null));
        WebView applyPage = web(apply, R.id.shouHouShenqingWebView);
        assertEquals(PageUrls.SHOUHOUSHENQING_URL, loaded(applyPage));
        finish(applyPage, PageUrls.MINE_URL);
        opened(apply, MineActivity.class, null);
    }

    @Test
    public void myLivesOpenTheLive() {
        MyLivesActivity lives = Robolectric.buildActivity(MyLivesActivity.class).setup().get();
        WebView page = web(lives, R.id.myLivesWebView);
        assertEquals(PageUrls.MYLIVES_URL, loaded(page));
        finish(page, PageUrls.GONGDISHOW_URL + "9");
        opened(lives, GongDiShowActivity.class, "9");
    }

    @Test
    public void aboutUsAndHelpLoadTheirPages() {
        assertEquals(PageUrls.ABOUTUS_URL, loaded(web(
                Robolectric.buildActivity(AboutUsActivity.class).setup().get(), R.id.aboutUsWebView)));
        assertEquals(PageUrls.HELPANDFEEDBACK_URL, loaded(web(
                Robolectric.buildActivity(HelpAndFeedBackActivity.class).setup().get(), R.id.helpAndFeedBackWebView)));
    }

    @Test
    public void myCollectionAsksBeforeRemovingAndOpensDesignCases() throws Exception {
        MyCollectionActivity collection = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        WebView page = web(collection, R.id.myCollectionWebView);
        // The dialog is first raised from a non-UI thread, as the page would raise it; Cancel must
        // evaluate no script, so the last evaluated JavaScript stays null.
        fromPage(collection::showSimpleDialog);
        tap(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(page).getLastEvaluatedJavascript());
        collection.showSimpleDialog();
        // Raised again from the test thread, OK must call the page's deleteShoucang().
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals("deleteShoucang()", shadowOf(page).getLastEvaluatedJavascript());

        finish(page, PageUrls.CASESHEJISHOW_URL + "3");
        opened(collection, CaseSheJiShowActivity.class, "3");
    }

    @Test
    public void myFollowOpensDesignerOrSuccess() {
        MyFollowActivity follow = Robolectric.buildActivity(MyFollowActivity.class).setup().get();
        WebView page = web(follow, R.id.myFollowWebView);
        assertEquals(PageUrls.MYFOLLOW_URL, loaded(page));
        finish(page, PageUrls.SHEJISHI_URL + "42");
        opened(follow, SheJiShiActivity.class, "42");
        finish(page, PageUrls.SUCCESS_URL);
        opened(follow, MySuccessActivity.class, null);
    }

    @Test
    public void myOrdersAsksBeforeDeletingAndOpensOrderThenProduct() throws Exception {
        MyOrdersActivity orders = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
        WebView page = web(orders, R.id.myOrdersWebView);
        // The order id goes into the script unquoted: 5 gives deleteOrder(5).
        orders.showDeleteOrderConfirm("5");
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals("deleteOrder(5)", shadowOf(page).getLastEvaluatedJavascript());

        orders.toOrderShow("6");
        OrderShowActivity order = start(opened(orders, OrderShowActivity.class, "6"));
        // The loaded URL carries client=android and is_open_new_activity=true, the rule UtilsTest
        // checks for Tool.openWebView with isOpenNewActivity set.
        assertEquals(PageUrls.ORDER_SHOW_URL + "6?client=android&is_open_new_activity=true",
                loaded(web(order, R.id.orderShowWebView)));
        order.toShopShow("8");
        opened(order, ShopShowActivity.class, "8");
    }
}
