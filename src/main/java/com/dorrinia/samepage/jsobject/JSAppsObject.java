/*
 * Exposes to page JavaScript, under the name apps, ways to hand work to other apps: opening a URL
 * in any matching viewer, launching the default mail app, opening this package's store listing,
 * and importing a webcal calendar. JavascriptInterface methods run on a background thread, so
 * start and requestAppStoreReview post their work to the web view before building intents or
 * showing dialogs. start and the calendar import report true or false to a named JavaScript
 * callback; the other two methods report failures only to the log.
 */
package com.dorrinia.samepage.jsobject;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.dorrinia.samepage.filepreview.FileDownloadAsyncTask;
import com.dorrinia.samepage.filepreview.GetFileCallback;
import com.dorrinia.samepage.jsengine.JSAuxObjectManager;
import com.dorrinia.samepage.logging.Dbg;
import com.dorrinia.samepage.ui.UiUtil;
import com.dorrinia.samepage.utils.Utils;

import java.io.File;

public class JSAppsObject extends JSAuxObject
{
    /**
     * Name under which this object is registered with the page; getJSObjectName returns it.
     */
    private static final String JS_OBJECT_NAME = "apps";

    public static String getJSObjectName()
    {
        return JS_OBJECT_NAME;
    }

    public JSAppsObject(JSAuxObjectManager jsAuxObjMan)
    {
        super(jsAuxObjMan);
    }

    @JavascriptInterface
    public void start(final String url, final String callback)
    {
        Dbg.debug("JSAppsObject.start: url: " + url);
        if (url.startsWith("webcal://") && url.endsWith(".ics"))
        {
            importCalendarIcs(url, callback);
            return;
        }

        jsAuxObjMan.getMainWebView().getWebView().post(new Runnable()
        {
            public void run()
            {
                boolean result = true;
                try
                {
                    Uri uri = Uri.parse(url);
                    // Links with the file scheme, in any letter case, are refused and reported as
                    // false instead of being passed to ACTION_VIEW.
                    if ("file".equalsIgnoreCase(uri.getScheme()))
                    {
                        Dbg.debug("JSAppsObject.start: unsupported scheme: " + uri.getScheme());
                        result = false;
                    }
                    else
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // With the browsable category added and component and selector cleared,
                        // the system chooses the target by matching action, category and data
                        // alone.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        jsAuxObjMan.getMainWebView().getWebView().getContext().startActivity(intent);
                    }
                }
                catch (ActivityNotFoundException ex)
                {
                    Dbg.debug("JSAppsObject.start: error: " + ex);
                    result = false;
                }

                Dbg.debug("JSAppsObject.start: result: " + result);
                // Reached on both the success path and the two failure paths above, so the page
                // gets exactly one answer for these cases.
                jsAuxObjMan.getMainWebView().invokeJSCallback(callback, result);
            }
        });
    }

    /**
     * Starts whichever app handles the email category through a MAIN intent; any failure is logged
     * and sent through Dbg.sendException, and the page receives no result.
     */
    @JavascriptInterface
    public void openDefaultEmailApp()
    {
        Dbg.debug("JSAppsObject.openDefaultEmailApp");
        try
        {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_APP_EMAIL);
            jsAuxObjMan.getMainActivity().startActivity(intent);
        }
        catch (Exception e)
        {
            Dbg.debug("JSAppsObject.openDefaultEmailApp: failed to open default email app, error: " + e);
            Dbg.sendException(e);
        }
    }

    /**
     * Opens this app's store listing after checking that Google Play services are available; on
     * any availability failure it returns without opening anything.
     */
    @JavascriptInterface
    public void requestAppStoreReview(final boolean fromUserAction)
    {
        Dbg.debug("JSAppsObject.requestAppStoreReview: " + fromUserAction);
        jsAuxObjMan.getMainWebView().getWebView().post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    GoogleApiAvailabilityLight availability = GoogleApiAvailabilityLight.getInstance();
                    int availabilityCode = availability.isGooglePlayServicesAvailable(getContext());
                    if (availabilityCode != ConnectionResult.SUCCESS)
                    {
                        // The error dialog appears only when the problem is user-resolvable and
                        // the request came from a user action; otherwise the failure is silent.
                        if (availability.isUserResolvableError(availabilityCode) && fromUserAction)
                        {
                            UiUtil.showInfoMessageBox(getContext(), availability.getErrorString(availabilityCode),
                                    new DialogInterface.OnClickListener()
                                    {
                                        // The click listener is empty, so pressing the button
                                        // triggers no further action.
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                        }
                                    });
                        }
                        return;
                    }

                    // The package name becomes the id query parameter of the store URL.
                    String appId = getContext().getPackageName();
                    String rateUrl = "https://play.google.com/store/apps/details?id=" + appId;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(rateUrl));
                    // NO_HISTORY keeps the opened activity out of the back stack once the user
                    // leaves it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                    jsAuxObjMan.getMainActivity().startActivity(intent);
                }
                catch (Exception e)
                {
                    Dbg.debug("JSAppsObject.requestAppStoreReview: failed to open PlayStore, error: " + e);
                    Dbg.sendException(e);
                }
            }
        });
    }

    // downloads the webcal calendar over https and hands it to a calendar app
    private void importCalendarIcs(final String url, final String callback)
    {
        final String icsUrl = url.replace("webcal://", "https://");
        Dbg.debug("JSAppsObject.importCalendarIcs: icsUrl: " + icsUrl);

        final File cacheDir = getContext().getCacheDir();
        // The download always targets one fixed file, events.ics, in the cache directory; deleting
        // any earlier copy first keeps a stale file from passing the exists check in the callback.
        File eventsFile = new File(cacheDir + "/events.ics");
        Utils.deleteFile(eventsFile);

        // Runs when the download ends; a null file, a file that does not exist, or a non-empty
        // errMsg all count as failure.
        GetFileCallback getFileCallback = new GetFileCallback()
        {
            @Override
            public void onFileReady(final File file, String errMsg)
            {
                boolean result = true;
                if (file == null || !file.exists() || !TextUtils.isEmpty(errMsg))
                {
                    Dbg.warning("JSAppsObject.importCalendarIcs: error: " + errMsg);
                    result = false;
                }
                else
                {
                    // The downloaded file is turned into a Uri through Utils.getUriFromFile so it
                    // can be handed to another app.
                    Uri uri = Utils.getUriFromFile(getContext(), file);
                    Dbg.debug("JSAppsObject.importCalendarIcs: icsFile: " + uri);

                    Intent calendarIntent = new Intent(Intent.ACTION_VIEW);
                    // setFlags replaces all intent flags with the read grant, which lets the
                    // receiving calendar app open the Uri.
                    calendarIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    calendarIntent.setDataAndType(uri, "text/calendar");
                    try
                    {
                        startActivity(calendarIntent);
                        Dbg.debug("JSAppsObject.importCalendarIcs: done");
                    }
                    catch (ActivityNotFoundException ex)
                    {
                        Dbg.warning("JSAppsObject.importCalendarIcs: error: " + ex);
                        Dbg.sendException(ex);
                        result = false;
                    }
                }
                // The callback gets true only when an activity was started for the file.
                invokeJSCallback(callback, result);
            }
        };

        // The task is started with the https URL as its parameter and reports back through
        // getFileCallback.
        FileDownloadAsyncTask downloadTask = new FileDownloadAsyncTask(eventsFile, null,
                getFileCallback, getContext());
        downloadTask.execute(icsUrl);
    }
}
