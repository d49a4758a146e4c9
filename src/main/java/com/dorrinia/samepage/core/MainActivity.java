/*
 * Hosts the app's WebView-based screen: onCreate builds the helper controllers, checks the WebView
 * major version and loads the bundled index.html, or it shows a dialog whose OK button ends the
 * process when the layout cannot be inflated or the WebView is too old. Lifecycle,
 * activity-result, permission, focus and startActivityForResult calls are forwarded, in
 * registration order, to the ActivityStateListener list, into which onCreate puts the main web
 * view and AppStateWatcher. Intents that arrive later become either a pending URL, handed to the
 * page in the "appActive" event on the next resume, or an immediate JS event. The back key goes to
 * the page as an event, unless it was held longer than three seconds, in which case a debug report
 * is exported. Inset and keyboard changes feed MainLayoutController so it can resize the web view.
 */
package com.dorrinia.samepage.core;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.dorrinia.samepage.R;
import com.dorrinia.samepage.data.PersistentStorage;
import com.dorrinia.samepage.filesystem.FileSystemManager;
import com.dorrinia.samepage.firebase.FirebaseClient;
import com.dorrinia.samepage.jsengine.jsevent.JSCustomEvent;
import com.dorrinia.samepage.jsengine.jsevent.JSEvent;
import com.dorrinia.samepage.logging.Dbg;
import com.dorrinia.samepage.logging.ExportReportTask;
import com.dorrinia.samepage.nativeToolbar.ToolbarController;
import com.dorrinia.samepage.net.XMLHttpRequestManager;
import com.dorrinia.samepage.prefetch.PrefetchController;
import com.dorrinia.samepage.ui.SplashScreen;
import com.dorrinia.samepage.ui.StatusBar;
import com.dorrinia.samepage.utils.JSONUtils;
import com.dorrinia.samepage.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MainActivity extends Activity {
    /**
     * Minimum back-key hold, in milliseconds, after which releasing the key exports a debug report
     * instead of notifying the page: 3 * 1000 = 3000.
     */
    private static final long EXPORT_LOG_BACK_KEY_DOWN_TIME_MS = 3 * 1000;

    public static final String APPIUM_TEST_FLAG = "appiumTestFlag";

    /**
     * Stays null when onCreate returns after a failed layout inflation, which is why onResume and
     * onPause check it before sending events.
     */
    private MainWebView mainWebView;
    /**
     * Created only after the WebView version check passes, so onDestroy unregisters it only when
     * it exists.
     */
    private MainBroadcastReceiver mainBroadcastReceiver;
    private PrefetchController prefetcher;
    private FileSystemManager fsManager;
    private XMLHttpRequestManager xmlHttpRequestManager;
    private StatusBar statusBar;
    private SplashScreen splashScreen;
    private MainLayoutController mainLayoutController;
    private KeyboardController kbCtrl;
    private SharedFileReceiver sharedFileReceiver;

    public StatusBar getStatusBar() {
        return statusBar;
    }
    public SplashScreen getSamepageSplashScreen() { return splashScreen; }

    /**
     * Wall-clock time of the first back-key ACTION_DOWN. A value of 0 means no press is being
     * tracked, and every ACTION_UP resets it to 0.
     */
    private long keyDownTime = 0;
    /**
     * Written and read only while holding the activity's monitor, so a flag set on one thread is
     * seen by readers on another.
     */
    private boolean isRunningInTest = false;
    /**
     * URL the page should open when the app returns to the foreground, where empty means none.
     * onNewIntent or setUrlToOpenOnRestart set it, and onResume reads and clears it through
     * getAndResetUrlToOpenOnRestart.
     */
    private String urlToOpenOnRestart = "";
    /**
     * False until the first onResume, so "appActive" is sent only on later resumes and never
     * during the first start.
     */
    private boolean onResumeAlreadyCalled = false;

    public static final int FILE_SELECT_REQUEST_CODE = 10;
    public static final int FILE_COPY_REQUEST_CODE = 11;

    /**
     * Each lifecycle method below calls its super method first and then walks this list in
     * insertion order.
     */
    private final List<ActivityStateListener> activityStateListenerList = new ArrayList<>();

    /**
     * The contains check, which compares by equals, keeps a listener from being added twice and so
     * from receiving every callback twice.
     */
    public void addActivityStateListener(ActivityStateListener listener) {
        if(activityStateListenerList.contains(listener))
            return;
        activityStateListenerList.add(listener);
    }

    public void removeActivityStateListener(ActivityStateListener listener) {
        activityStateListenerList.remove(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dbg is set up before super.onCreate so that every later step, including Firebase setup
        // and layout inflation failures, can be logged.
        Dbg.init(this);
        Dbg.debug("-------------------------------------------------------------------------------------------------");
        Dbg.debug("MainActivity.onCreate");
        super.onCreate(savedInstanceState);
        FirebaseClient.init(this);
        // A launch with the action "VOIP_CALL_START_EVENT", compared ignoring case, lets the
        // activity show over the lock screen; onNewIntent repeats this check for intents delivered
        // to a running instance.
        final String intentAction = getIntent().getAction();
        if(!TextUtils.isEmpty(intentAction) && intentAction.equalsIgnoreCase("VOIP_CALL_START_EVENT")) {
            Dbg.debug("MainActivity.onCreate: started from RingActivity -> adding flags to bypass screen lock");
            Utils.allowActivityToShowOverLockScreen(this, true);
        }
        // The splash screen is created and shown before any step that can fail, so onDestroy can
        // always hide it.
        sharedFileReceiver = new SharedFileReceiver(this);
        statusBar = new StatusBar(this);
        splashScreen = new SplashScreen(this);
        splashScreen.show();
        Dbg.debug("MainActivity.onCreate: version: " + getResources().getString(R.string.app_display_version));
        Dbg.debug("MainActivity.onCreate: branch: " + getResources().getString(R.string.app_branch));
        Dbg.debug("MainActivity.onCreate: commit: " + getResources().getString(R.string.app_commit_hash));
        Dbg.debug("MainActivity.onCreate: buildDate: " + getResources().getString(R.string.app_build_date));
        FirebaseClient.crashlyticsSetCustomKey("version", getResources().getString(R.string.app_display_version));
        FirebaseClient.crashlyticsSetCustomKey("branch", getResources().getString(R.string.app_branch));
        FirebaseClient.crashlyticsSetCustomKey("commit", getResources().getString(R.string.app_commit_hash));
        FirebaseClient.crashlyticsSetCustomKey("buildDate", getResources().getString(R.string.app_build_date));
        logDebugDeviceInfo();
        // Sets the standard Java networking property that turns off HTTP keep-alive for URL
        // connections across the whole process.
        System.setProperty("http.keepAlive", "false");
        try {
            setContentView(R.layout.activity_main);
        }
        catch(Exception ex) {
            Dbg.critical("MainActivity.onCreate: setContentView error: " + ex);
            Dbg.sendException(ex);
            // With the layout failing to inflate, the dialog is shown with no version, which
            // selects the "unknown version" message, and the start ends there as for a too old
            // WebView.
            showWebViewTooOld("");
            return;
        }
        // The inset listener is installed only on API level 35 and above; older versions never
        // call setInsetsE2E from here.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM)
            setEdgeToEdgeSizingListener();
        prefetcher = new PrefetchController(this);
        mainLayoutController = new MainLayoutController(this);
        kbCtrl = new KeyboardController(this);
        mainWebView = new MainWebView(this, findViewById(R.id.mainWebView));
        // checkWebViewVersion returns false only when a major version is parsed and is 54 or
        // lower. In that case the receiver, managers and listeners are never created and
        // index.html is not loaded.
        if(!checkWebViewVersion()) {
            showWebViewTooOld(mainWebView.getVersion());
            return;
        }
        mainBroadcastReceiver = new MainBroadcastReceiver(this, mainWebView);
        fsManager = new FileSystemManager(this);
        xmlHttpRequestManager = new XMLHttpRequestManager(this);

        // Listeners are registered after super.onCreate, so onCreate is forwarded to them by hand.
        // The web view comes first in the list and so receives every later callback before
        // AppStateWatcher.
        addActivityStateListener(mainWebView);
        addActivityStateListener(AppStateWatcher.getInstance());
        for(ActivityStateListener listener : activityStateListenerList)
            listener.onCreate(savedInstanceState);
        // Once the page reports that it has loaded, onIndexHtmlLoaded replays the launch intent
        // through onNewIntent.
        loadIndexHtml();
    }

    @Override
    protected void onStart() {
        Dbg.debug("MainActivity.onStart");
        super.onStart();
        for(ActivityStateListener listener : activityStateListenerList)
            listener.onStart();
    }

    @Override
    protected void onResume() {
        Dbg.debug("MainActivity.onResume");
        super.onResume();
        // Skipped on the first resume after creation. Later resumes send "appActive" with an
        // optional "url", which takes and clears the pending URL, and a "badgeNumber": a stored
        // "3" gives {"badgeNumber":3}, while a missing or empty value gives 0.
        if(onResumeAlreadyCalled) {
            final JSONObject eventData = new JSONObject();
            final String urlToOpen = getAndResetUrlToOpenOnRestart();
            if(!TextUtils.isEmpty(urlToOpen)) {
                Dbg.debug("MainActivity.onResume: urlToOpenOnRestart: " + urlToOpen);
                JSONUtils.put(eventData, "url", urlToOpen);
            }
            String badgeNumberStr = new PersistentStorage(this).get("badgeNumber");
            int badgeNumber = 0;
            if(!TextUtils.isEmpty(badgeNumberStr)) {
                try {
                    badgeNumber = Integer.parseInt(badgeNumberStr);
                } catch (NumberFormatException e) {
                    // Unparsable value: badge number stays 0.
                }
            }
            JSONUtils.put(eventData, "badgeNumber", badgeNumber);
            Dbg.debug("MainActivity.onResume: eventData: " + eventData);
            if(mainWebView != null)
                mainWebView.sendJSEvent(new JSCustomEvent("appActive", eventData));
        }
        // Set before the listeners run, so every resume after this one counts as a return to the
        // foreground.
        onResumeAlreadyCalled = true;
        for(ActivityStateListener listener : activityStateListenerList)
            listener.onResume();
    }

    @Override
    protected void onPause() {
        Dbg.debug("MainActivity.onPause");
        super.onPause();
        // The page is told it is inactive before the listeners receive onPause.
        if(mainWebView != null)
            mainWebView.sendJSEvent(new JSEvent("appInactive"));
        for(ActivityStateListener listener : activityStateListenerList)
            listener.onPause();
    }

    @Override
    protected void onStop() {
        Dbg.debug("MainActivity.onStop");
        super.onStop();
        for(ActivityStateListener listener : activityStateListenerList)
            listener.onStop();
    }

    @Override
    protected void onRestart() {
        Dbg.debug("MainActivity.onRestart");
        super.onRestart();
        for(ActivityStateListener listener : activityStateListenerList)
            listener.onRestart();
    }

    @Override
    protected void onDestroy() {
        Dbg.debug("MainActivity.onDestroy");
        // The splash is hidden before the listeners are torn down.
        splashScreen.hide();
        for(ActivityStateListener listener : activityStateListenerList)
            listener.onDestroy();
        if (mainBroadcastReceiver != null) {
            unregisterReceiver(mainBroadcastReceiver);
        }
        // The shared AppStateWatcher instance is dropped from this activity's list only after it
        // has received onDestroy.
        removeActivityStateListener(AppStateWatcher.getInstance());
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Dbg.debug("MainActivity.onActivityResult: requestCode: " + requestCode + ", resultCode: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        for(ActivityStateListener listener : activityStateListenerList)
            listener.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Dbg.debug("MainActivity.onRequestPermissionsResult: requestCode: " + requestCode + ", permissions: "
                + Arrays.toString(permissions) + ", grantResults: " + Arrays.toString(grantResults));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for(ActivityStateListener listener : activityStateListenerList)
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Overridden so that the listeners also learn of each request the activity launches, after
     * super has started it.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Dbg.debug("MainActivity.startActivityForResult: intent: " + intent + ", requestCode: " + requestCode);
        super.startActivityForResult(intent, requestCode);
        for(ActivityStateListener listener : activityStateListenerList)
            listener.onStartActivityForResult(intent, requestCode);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Dbg.debug("MainActivity.onWindowFocusChanged: hasFocus: " + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        for(ActivityStateListener listener : activityStateListenerList)
            listener.onWindowFocusChanged(hasFocus);
    }

    /**
     * Handles both later intents and the launch intent that onIndexHtmlLoaded replays. Branches
     * are tested in order and the first match wins: shared content (ACTION_SEND or
     * ACTION_SEND_MULTIPLE) and the boolean extra "OPEN_URL_EVENT_ACTION" only store a pending
     * URL, replacing any earlier one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final String action = intent.getAction();
        if((action != null) && action.equals(Intent.ACTION_SEND)) {
            urlToOpenOnRestart = sharedFileReceiver.processSharedFileIntent(intent);
            Dbg.debug("MainActivity.onNewIntent: action: " + intent.getAction() + ", urlToOpenOnRestart: " + urlToOpenOnRestart);
        }
        else if((action != null) && action.equals(Intent.ACTION_SEND_MULTIPLE)) {
            urlToOpenOnRestart = sharedFileReceiver.processSharedFileIntent(intent);
            Dbg.debug("MainActivity.onNewIntent: action: " + intent.getAction() + ", urlToOpenOnRestart: " + urlToOpenOnRestart);
        }
        else if(intent.getBooleanExtra("OPEN_URL_EVENT_ACTION", false)) {
            urlToOpenOnRestart = MainWebViewClient.getUrlToOpenFromIntent(intent);
            Dbg.debug("MainActivity.onNewIntent: action: " + intent.getAction() + ", urlToOpenOnRestart: " + urlToOpenOnRestart);
        }
        else if(intent.getBooleanExtra("GCM_REFRESH_EVENT_ACTION", false)) {
            Dbg.debug("MainActivity.onNewIntent: action: GCM_REFRESH_EVENT_ACTION");
            mainWebView.sendJSEvent(new JSEvent("pushNotificationReceived"));
        }
        else if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase("VOIP_CALL_START_EVENT")) {
            Dbg.debug("MainActivity.onNewIntent: started from RingActivity -> adding flags to bypass screen lock");
            Utils.allowActivityToShowOverLockScreen(this, true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Dbg.debug("MainActivity.onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only the back key is intercepted. When backKeyHandler consumes the event, super never sees
     * it, so the system's default back handling does not run.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(backKeyHandler(event))
                return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void setEdgeToEdgeSizingListener() {
        Dbg.debug("MainActivity.setEdgeToEdgeSizingListener");
        // On main_layout, the left, right and bottom margins are set to the system bar and cutout
        // insets, with no top margin. The top cutout, status bar, bottom bar and keyboard heights
        // go to MainLayoutController instead.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main_layout), (v, windowInsets) -> {
            final DisplayCutoutCompat displayCutoutCompat = windowInsets.getDisplayCutout();
            final Insets insets = windowInsets.getInsets(
                    WindowInsetsCompat.Type.systemBars() |
                    WindowInsetsCompat.Type.displayCutout());
            final Insets insetsWithKeyboard = windowInsets.getInsets(
                    WindowInsetsCompat.Type.systemBars() |
                    WindowInsetsCompat.Type.displayCutout() |
                    WindowInsetsCompat.Type.ime());
            final ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
            mlp.leftMargin = insets.left;
            mlp.rightMargin = insets.right;
            mlp.bottomMargin = insets.bottom;
            v.setLayoutParams(mlp);

            // A missing cutout counts as 0, and Math.max clamps every height below to at least 0.
            final int topCutoutHeight = Math.max(0,
                    (displayCutoutCompat == null) ? 0 : displayCutoutCompat.getSafeInsetTop());
            final int statusBarHeight = Math.max(0, insets.top);
            final int bottomBarHeight = Math.max(0, insets.bottom);
            // The keyboard height is the extra bottom inset the IME adds on top of the bars: 1100
            // with the keyboard and 48 without gives 1052, and a hidden keyboard makes both equal,
            // giving 0.
            final int keyboardHeight = Math.max(0, insetsWithKeyboard.bottom - insets.bottom);

            Dbg.debug("MainActivity.onEdgeToEdgeSizingListener: insets: " + insets +
                      ", insetsWithKeyboard: " + insetsWithKeyboard);
            Dbg.debug("MainActivity.onEdgeToEdgeSizingListener: topCutoutHeight: " + topCutoutHeight +
                    ", statusBarHeight: " + statusBarHeight +
                    ", bottomBarHeight:" + bottomBarHeight +
                    ", keyboardHeight:" + keyboardHeight);

            mainLayoutController.setInsetsE2E(topCutoutHeight, statusBarHeight, bottomBarHeight, keyboardHeight);
            // Returning CONSUMED stops the insets from being passed on to child views, so
            // MainLayoutController is the only place they are applied.
            return WindowInsetsCompat.CONSUMED;
        });
    }

    public void setTestFlag() {
        synchronized (this) {
            isRunningInTest = true;
        }
    }

    public boolean isRunningInTest() {
        synchronized (this) {
            return isRunningInTest;
        }
    }

    /**
     * Returns true when the event is consumed. ACTION_DOWN is never consumed; every ACTION_UP is.
     * A press at 10000 ms released at 13001 ms exports a report, while one released at 13000 ms
     * sends "nativeBackButtonPressed", because the comparison is strict. An ACTION_UP with no
     * recorded press also sends the back event.
     */
    private boolean backKeyHandler(KeyEvent event) {
        if(event.getKeyCode() != KeyEvent.KEYCODE_BACK)
            return false;
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            Dbg.debug("MainActivity.backKeyHandler: ACTION_DOWN");
            // The repeats sent while the key is held keep the time of the first press.
            if(event.getRepeatCount() == 0)
                keyDownTime = System.currentTimeMillis();
            return false;
        }
        if(event.getAction() == KeyEvent.ACTION_UP) {
            Dbg.debug("MainActivity.backKeyHandler: ACTION_UP: keyDownTime: " + keyDownTime + ", currentTime: " + System.currentTimeMillis());
            if((keyDownTime != 0) && ((keyDownTime + EXPORT_LOG_BACK_KEY_DOWN_TIME_MS) < System.currentTimeMillis())) {
                exportDebugReport();
                keyDownTime = 0;
                return true;
            }
            Dbg.debug("MainActivity.backKeyHandler: KEYCODE_BACK");
            mainWebView.sendJSEvent(new JSEvent("nativeBackButtonPressed"));
            keyDownTime = 0;
            return true;
        }
        return false;
    }

    private void loadIndexHtml() {
        mainWebView.getWebView().loadUrl("file:///android_asset/www/index.html");
    }

    /**
     * Replays the launch intent, so shared content or URL extras that started the app are handled
     * the same way as later intents.
     */
    public void onIndexHtmlLoaded() {
        Dbg.debug("MainActivity.onIndexHtmlLoaded");
        onNewIntent(getIntent());
    }

    /**
     * Shows the splash, asks the page to reset its toolbar and deactivate native input, and clears
     * the loaded state before reloading. The script calls are queued ahead of the reload, so they
     * act on the current page.
     */
    public void reloadWebView() {
        splashScreen.show();
        mainWebView.evaluateJavaScript("window.nativeInput.resetToolbar();", null);
        mainWebView.evaluateJavaScript("window.nativeInput.deactivate();", null);
        mainWebView.getMainWebViewClient().resetWebLoaded();
        mainWebView.getWebView().reload();
    }

    /**
     * Logs the OS version, device, launcher and usable screen size in dp and px; Locale.ENGLISH
     * keeps the number format the same on every device.
     */
    private void logDebugDeviceInfo() {
        Configuration con = getResources().getConfiguration();
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        Dbg.debug("Running on:\n" +
            "Android Version: " + Build.VERSION.RELEASE +
            "\nOS API Level: " + Build.VERSION.SDK_INT +
            "\nDevice: " + Build.DEVICE +
            "\nModel (and Product): " + Build.MODEL + " (" + Build.PRODUCT + ")" +
            "\nManufacturer: " + Build.MANUFACTURER +
            "\nLauncher Package: " + getLauncherPackageName(this) + "\n" +
            String.format(Locale.ENGLISH, "Usable Screen Size: dp: %dx%d, px: %dx%d, densityDpi: %d, density: %f", con.screenWidthDp, con.screenHeightDp,
            displayMetrics.widthPixels, displayMetrics.heightPixels, displayMetrics.densityDpi, displayMetrics.density)
        );
    }

    /**
     * Returns the package of the activity that resolves the home intent, or "???" when nothing
     * resolves.
     */
    private String getLauncherPackageName(Context context) {
        final PackageManager pm = context.getPackageManager();
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        final ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if(resolveInfo != null && resolveInfo.activityInfo != null)
            return resolveInfo.activityInfo.packageName;
        return "???";
    }

    /**
     * Takes the leading digits up to the first dot or whitespace as the major version:
     * "120.0.6099.43" gives 120, which passes because it is greater than 54. A string with no
     * match, such as "120" on its own, is accepted.
     */
    private boolean checkWebViewVersion() {
        final String versionString = mainWebView.getVersion();
        Matcher m = Pattern.compile("^(\\d*?)(?=[.\\s])").matcher(versionString);
        if(!m.find()) {
            Dbg.debug("MainActivity.checkWebViewVersion: Invalid version string: " + versionString);
            return true;
        }
        return (Integer.parseInt(m.group()) > 54);
    }

    /**
     * An empty version selects the message without a version number; in both messages "55" is the
     * minimum version shown. The dialog's only button ends the activity and the process.
     */
    private void showWebViewTooOld(String version) {
        String msg;
        if (!TextUtils.isEmpty(version)) {
            msg = String.format(getString(R.string.webViewTooOld), version, "55");
        } else {
            msg = String.format(getString(R.string.webViewTooOldUnknownVersion), "55");
        }

        AlertDialog.Builder d = new AlertDialog.Builder(this);
        d.setMessage(msg);
        d.setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                stopMainActivity();
            }
        });
        AlertDialog dialog = d.create();
        dialog.show();
    }

    /**
     * finishAndRemoveTask removes the task, and System.exit(2) then ends the process with status
     * 2, so nothing else runs afterwards.
     */
    private void stopMainActivity() {
        finishAndRemoveTask();
        System.exit(2);
    }

    /**
     * Schedules a relaunch one second ahead on the RTC wall clock and then ends the process. The
     * intent's flags start the activity in a fresh, cleared task. FLAG_CANCEL_CURRENT replaces any
     * earlier pending relaunch with request code 0. When the AlarmManager is null, the process
     * still exits but no relaunch follows.
     */
    public void restartActivity() {
        final Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        final AlarmManager mgr = (AlarmManager)getBaseContext().getSystemService(Context.ALARM_SERVICE);
        if(mgr != null)
            mgr.set(AlarmManager.RTC, System.currentTimeMillis()+1000, pendingIntent);
        stopMainActivity();
    }

    public void exportDebugReport() {
        Dbg.debug("MainActivity.exportDebugReport");
        new ExportReportTask(this).execute();
    }

    public MainWebView getMainWebView() {
        return mainWebView;
    }

    public PrefetchController getPrefetcher() {
        return prefetcher;
    }

    public FileSystemManager getFSManager() { return fsManager; }

    public XMLHttpRequestManager getXMLHttpRequestManager() {
        return xmlHttpRequestManager;
    }

    public MainLayoutController getMainLayoutController() {
        return mainLayoutController;
    }

    public KeyboardController getKeyboardController() { return kbCtrl; }

    /**
     * The web view is resized before the page is told that the keyboard is visible, so the page
     * reacts to the new height.
     */
    public void onKeyboardOpened() {
        Dbg.debug("MainActivity.onKeyboardOpened");
        mainLayoutController.setWebViewHeight();

        Dbg.debug("MainActivity.onKeyboardOpened: sending keyboard did show event");
        mainWebView.sendJSEvent(new JSCustomEvent("keyboardHeightDidChange", "visible", true));
    }

    /**
     * While native input is active, closing the keyboard keeps the resized height and sends no
     * event. If the toolbar menu is also open, the menu is shown and the height is recomputed now
     * and again 1 ms later on the UI thread. Otherwise the height is reset and the page is told
     * that the keyboard is hidden.
     */
    public void onKeyboardClosed() {
        if(mainWebView.getJsoManager().getNativeInput().getNativeInputController().isActive()) {
            Dbg.debug("MainActivity.onKeyboardClosed: input is active...");
            final ToolbarController tbCtrl = mainWebView.getJsoManager().getNativeInput().getNativeInputController().getToolbarController();
            if((tbCtrl != null) && (tbCtrl.isMenuActive())) {
                Dbg.debug("MainActivity.onKeyboardClosed: menu is active -> calling finishLoadAndShowMenu()");
                mainWebView.getJsoManager().getNativeInput().getNativeInputController().getToolbarController().finishLoadAndShowMenu();
                mainWebView.getWebView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mainLayoutController.setWebViewHeight();
                    }
                }, 1);
            }
            mainLayoutController.setWebViewHeight();
            return;
        }

        Dbg.debug("MainActivity.onKeyboardClosed: sending keyboard did hide event");
        mainLayoutController.resetWebViewHeight();
        mainWebView.sendJSEvent(new JSCustomEvent("keyboardHeightDidChange", "visible", false));
    }

    /**
     * A keyboard size change only recomputes the web view height; the page receives no event.
     */
    public void onKeyboardResized() {
        Dbg.debug("MainActivity.onKeyboardResized");
        mainLayoutController.setWebViewHeight();
    }

    public void onMainLayoutChanged() {
        Dbg.debug("MainActivity.onMainLayoutChanged");
        kbCtrl.onMainLayoutChanged();
    }

    /**
     * Overwrites any pending URL, so the last one set before the next resume is the one sent.
     */
    public void setUrlToOpenOnRestart(String url) {
        Dbg.debug("MainActivity.setUrlToOpenOnRestart: url: " + url);
        urlToOpenOnRestart = url;
    }

    /**
     * Reads and clears the pending URL in one step, so each one reaches the page at most once.
     */
    public String getAndResetUrlToOpenOnRestart() {
        Dbg.debug("MainActivity.getAndResetUrlToOpenOnRestart: url: " + urlToOpenOnRestart);
        String result = urlToOpenOnRestart;
        urlToOpenOnRestart = "";
        return result;
    }

    /**
     * Returns the pending URL without clearing it, leaving it for the next resume.
     */
    public String getUrlToOpenOnRestart() { return urlToOpenOnRestart; }
}
