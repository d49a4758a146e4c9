/*
 * Tests the file-select dialog and nativeFileSystem bridges. The chooser test registers a camera
 * app, grants the camera permission, then feeds the chooser three results: a multi-item ClipData,
 * a single data URI, and a photo written to the capture output URI with a null result intent, each
 * expected as a JSON array of URI strings. The file-info tests read size, name and type for file
 * and content URIs and check that unsupported calls answer false or empty. The Media provider is
 * used to check the conversion from seconds to milliseconds, that the opened descriptor gets
 * closed, and that a row-less query gives an empty name.
 */
package com.dorrinia.samepage.jsobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.dorrinia.samepage.core.MainActivity;
import com.dorrinia.samepage.host.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class FilesObjectsTest {
    private final MainActivity activity = Device.launch().get();

    /** The device's media: a photo, modified at a time given in seconds, and an item since deleted. */
    public static class Media extends ContentProvider {
        /**
         * Keeps the last descriptor handed out so the test can check afterwards that it was
         * closed.
         */
        static ParcelFileDescriptor opened;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            final MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATE_MODIFIED });
            // Only /photo has a row; any other path, such as /deleted, yields an empty cursor.
            if (uri.getPath().equals("/photo"))
                cursor.addRow(new Object[] { "photo.jpg", "image/jpeg", 1700000000L });
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Writes 7 zero bytes on every open, so the opened file's size is always 7.
            final File photo = new File(getContext().getCacheDir(), "photo.jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                out.write(new byte[7]);
            } catch (IOException e) {
                throw new FileNotFoundException(e.toString());
            }
            return opened = ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    /**
     * Opens the chooser for the given callback and returns the intent started for a result; it is
     * used after the camera permission is settled.
     */
    private Intent showChooser(String callback) {
        Device.<JSFileSelectDialogObject>bridge(activity, "nativeFileSelectDialog").showWithCallback(callback);
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void chooserAsksForTheCameraThenOffersItAndHandsOverPickedFilesOrThePhoto() throws IOException {
        // The device has a camera app.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.camera", "Camera"));
        // Registering an ACTION_IMAGE_CAPTURE handler makes the bridge ask for the CAMERA
        // permission before showing the chooser.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.example.camera", "Camera"),
                new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));

        Device.<JSFileSelectDialogObject>bridge(activity, "nativeFileSelectDialog").showWithCallback("picked");
        ShadowLooper.idleMainLooper();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The chooser starts only after the permission answer is delivered.
        Device.answerPermission(activity, 47, Manifest.permission.CAMERA, true);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        final Parcelable[] initial = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // The capture intent is offered among the initial intents, next to a GET_CONTENT pick.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ((Intent) initial[0]).getAction());

        final Intent picked = new Intent();
        final ClipData clip = ClipData.newRawUri("", Uri.parse("content://docs/1"));
        clip.addItem(new ClipData.Item(Uri.parse("content://docs/2")));
        picked.setClipData(clip);
        // Both ClipData items are reported, in order.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, picked);

        // With no ClipData in the result, the single data URI is reported.
        shadowOf(activity).receiveResult(showChooser("single"), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/3")));

        chooser = showChooser("photo");
        final Uri photo = ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(photo)) {
            out.write(new byte[] { 1, 2, 3 });
        }
        // A null result after capture is accepted; the EXTRA_OUTPUT URI the photo was written to
        // is reported instead.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);

        final String sent = Device.sent(activity);
        assertTrue(sent.contains("picked.apply({}, [\"content:\\/\\/docs\\/1\",\"content:\\/\\/docs\\/2\"])"));
        assertTrue(sent.contains("single.apply({}, [\"content:\\/\\/docs\\/3\"])"));
        assertTrue(sent.contains("photo.apply({}, [\"" + photo.toString().replace("/", "\\/") + "\"])"));
    }

    @Test
    public void fileInfoForFileAndContentUrisCacheDirAndUnsupportedCalls() throws Exception {
        final JSNativeFileSystem fs = Device.bridge(activity, "nativeFileSystem");
        final File file = new File(activity.getCacheDir(), "report.pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writing 42 bytes gives the fileSize the asserts expect.
            out.write(new byte[42]);
        }
        fs.getFileInfo(Uri.fromFile(file).toString(), "local");
        // The FileProvider URI for cache/report.pdf resolves to the same file, so its size and
        // name match the local result.
        fs.getFileInfo("content://com.dorrinia.samepage.fileprovider/cache/report.pdf", "content");
        fs.getCacheDir("cache");
        // Append, read and copy are unsupported here: append and copy answer false, and read
        // answers an empty string.
        fs.appendToFile(file.getPath(), "x", "append");
        fs.readFile(file.getPath(), "read");
        fs.copyFile(file.getPath(), file.getPath() + "2", "copy");

        final String sent = Device.sent(activity);
        final JSONObject local = Device.callback(activity, "local").getJSONObject(0);
        assertEquals(42, local.getLong("fileSize"));
        assertEquals("report.pdf", local.getString("fileName"));
        assertEquals("application/pdf", local.getString("mimeTypeForFile"));
        final JSONObject content = Device.callback(activity, "content").getJSONObject(0);
        assertEquals(42, content.getLong("fileSize"));
        assertEquals("report.pdf", content.getString("fileName"));
        assertTrue(sent.contains("cache.apply({}, [\"" + activity.getCacheDir().getAbsolutePath().replace("/", "\\/") + "\"])"));
        assertTrue(sent.contains("append.apply({}, [false])"));
        assertTrue(sent.contains("read.apply({}, [\"\"])"));
        assertTrue(sent.contains("copy.apply({}, [false])"));
    }

    @Test
    public void mediaItemInfoGivesMillisecondsClosesItsFileAndADeletedItemGivesNoName() throws Exception {
        Robolectric.setupContentProvider(Media.class, "media.test");
        final JSNativeFileSystem fs = Device.bridge(activity, "nativeFileSystem");
        fs.getFileInfo("content://media.test/photo", "photo");
        fs.getFileInfo("content://media.test/deleted", "deleted");
        final JSONObject photo = Device.callback(activity, "photo").getJSONObject(0);
        assertEquals(7, photo.getLong("fileSize"));
        // 1700000000 s × 1000 = 1700000000000 ms.
        assertEquals(1700000000000L, photo.getLong("lastModifiedDate"));
        assertEquals("image/jpeg", photo.getString("mimeTypeForFile"));
        // An invalid descriptor shows that the bridge closed the file it opened to measure the
        // size.
        assertFalse(Media.opened.getFileDescriptor().valid());
        // A query with no row gives an empty fileName rather than an error.
        assertEquals("", Device.callback(activity, "deleted").getJSONObject(0).getString("fileName"));
    }
}
