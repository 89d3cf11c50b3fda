package com.obtevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends HostTest {

    private SharedPreferences prefs() {
        return app.getSharedPreferences("SYYJID", 0);
    }

    @Test
    public void firstStartLocatesTheCityAndLoadsItsHome() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AMapLocation fix = new AMapLocation("gps");
        fix.setCity("厦门市");
        fix.setErrorCode(0);
        main.onLocationChanged(fix);
        String url = await(() -> {
            String u = loaded(web(main, R.id.homeWebView));
            return u != null && u.contains("cityId=120") ? u : null;
        });
        assertTrue(url, url.startsWith(PageUrls.HOME_URL + "?cityId=120"));
        assertEquals("cityId=120", prefs().getString("CITYID", null));
        assertEquals("厦门", prefs().getString("CITYNAME", null));
        assertEquals("厦门", ((TextView) main.findViewById(R.id.chooseCity)).getText().toString());
    }
}
