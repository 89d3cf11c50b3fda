package com.obtevia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs MainActivity under Robolectric as a phone would, the host's part only (a signed
 * package, location granted, the server stand-in, one location fix in 泉州市). Not a test; run it
 * with: mvn -B test -Dtest=LaunchApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends HostTest {

    @Test
    public void launch() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AMapLocation fix = new AMapLocation("gps");
        fix.setCity("泉州市");
        fix.setErrorCode(0);
        main.onLocationChanged(fix);
        final WebView home = web(main, R.id.homeWebView);
        String url = await(() -> {
            String u = loaded(home);
            return u != null && u.startsWith(PageUrls.HOME_URL + "?cityId=") ? u : null;
        });
        finish(home, url);
        System.out.println("Home loaded: " + url);
        System.out.println("City shown: " + ((TextView) main.findViewById(R.id.chooseCity)).getText());

        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }
}
