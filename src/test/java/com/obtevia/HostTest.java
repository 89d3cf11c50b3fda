package com.obtevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.webkit.WebView;

import com.amap.api.location.AMapLocation;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import appserver.AppServer;

/**
 * The host's part shared by the tests: a signed package, the server stand-in, and the page and
 * user events that the app's WebViews and screens receive.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    protected Application app;

    @Before
    public void host() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature(new byte[]{0x30, 0x01, 0x02})};
        AppServer.start();
    }

    /** Starts a screen with the intent its caller built. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected <T extends Activity> T start(Class<T> cls, String id) {
        Intent intent = new Intent(app, cls);
        if (id != null) {
            intent.putExtra("id", id);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static WebView web(Activity a, int id) {
        return (WebView) a.findViewById(id);
    }

    protected static String loaded(WebView w) {
        return shadowOf(w).getLastLoadedUrl();
    }

    /** After the page has moved on to a hand-off address, coming back shows the screen's own page again. */
    protected static void reloadsOnReturn(ActivityController<?> c, int webViewId, String ownUrl, String handOff) {
        WebView page = web(c.get(), webViewId);
        page.loadUrl(handOff);
        c.pause().resume();
        assertEquals(ownUrl, loaded(page));
    }

    /** The page at url has finished loading. */
    protected static void finish(WebView w, String url) {
        shadowOf(w).getWebViewClient().onPageFinished(w, url);
    }

    /** The page answers the last script the app ran, JSON-encoded. */
    protected static void answer(WebView w, String json) {
        shadowOf(w).getLastEvaluatedJavascriptCallback().onReceiveValue(json);
    }

    /** Asserts the screen the activity started last, and its "id" extra when given; returns its intent. */
    protected static Intent opened(Activity from, Class<?> cls, String id) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + cls.getSimpleName(), i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        if (id != null) {
            assertEquals(id, i.getStringExtra("id"));
        }
        return i;
    }

    /** A location fix as AMap reports it: the city, or an error code. */
    protected static AMapLocation fix(String city, int errorCode) {
        AMapLocation fix = new AMapLocation("gps");
        fix.setCity(city);
        fix.setErrorCode(errorCode);
        return fix;
    }

    /** Waits until the home page loads with a query that starts with cityId; returns its address. */
    protected static String awaitHome(final WebView home, final String cityId) throws Exception {
        return await(() -> {
            String u = loaded(home);
            return u != null && u.startsWith(PageUrls.HOME_URL + "?" + cityId) ? u : null;
        });
    }

    /** Runs the main looper until the condition gives a value, as background work answers. */
    protected static <T> T await(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
