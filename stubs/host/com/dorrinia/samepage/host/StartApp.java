// The start: runs the app the way a device would, under Robolectric, with the host stand-ins in
// place. MainActivity is launched and resumed, its page load finished, and the page's own first
// step (index.html: read the start URL, close the splash screen) is taken through the bridge. It
// prints each script that the app sent to the page and saves PNGs of the app's windows: the splash
// screen the start shows, then the main window (its WebView draws no page under Robolectric).
// Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package com.dorrinia.samepage.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dorrinia.samepage.core.MainActivity;
import com.dorrinia.samepage.jsobject.JSSplashscreenObject;
import com.dorrinia.samepage.jsobject.JSSystemObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws IOException {
        final MainActivity activity = Device.launch().get();
        save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "samepage-splash.png");
        final String startUrl = Device.<JSSystemObject>bridge(activity, "system").getStartUrl();
        System.out.println("page: start URL: '" + startUrl + "'");
        Device.<JSSplashscreenObject>bridge(activity, "splashscreen").hide();
        ShadowLooper.idleMainLooper();
        for (String script : Device.scripts(activity))
            System.out.println("app -> page: " + script);

        save(activity.getWindow().getDecorView(), "samepage-window.png");
    }

    private static void save(View window, String name) throws IOException {
        final Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        final File png = new File("target", name).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window PNG: " + png);
    }
}
