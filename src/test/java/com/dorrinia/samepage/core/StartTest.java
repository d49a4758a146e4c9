package com.dorrinia.samepage.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrinia.samepage.data.PersistentStorage;
import com.dorrinia.samepage.host.Device;
import com.dorrinia.samepage.jsobject.JSSplashscreenObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final String NATIVE_READY = "new Event('nativeReady')";

    @Test
    public void startShowsSplashSendsNativeReadyAfterPageLoadAndPageClosesSplash() {
        Device.prepare();
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSamepageSplashScreen().isShown());
        assertFalse(Device.sent(activity).contains(NATIVE_READY));

        Device.finishPageLoad(activity);
        assertTrue(Device.lastScript(activity).contains(NATIVE_READY));

        Device.<JSSplashscreenObject>bridge(activity, "splashscreen").hide();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.getSamepageSplashScreen().isShown());
    }

    @Test
    public void pauseSendsAppInactiveAndLaterResumeSendsAppActiveWithUrlAndBadge() {
        final ActivityController<MainActivity> controller = Device.launch();
        final MainActivity activity = controller.get();
        new PersistentStorage(activity).set("badgeNumber", "4");
        activity.setUrlToOpenOnRestart("samepage://open/x");

        controller.pause();
        assertTrue(Device.lastScript(activity).contains("new Event('appInactive')"));
        controller.resume();
        assertTrue(Device.lastScript(activity).contains("new CustomEvent('appActive', {detail: {\"url\":\"samepage:\\/\\/open\\/x\",\"badgeNumber\":4}})"));
        assertEquals("", activity.getUrlToOpenOnRestart());

        controller.pause().resume();
        assertTrue(Device.lastScript(activity).contains("{detail: {\"badgeNumber\":4}}"));
    }
}
