/*
 * showDialog records the callback name and, once write-storage and camera permissions are both
 * granted, builds and starts the chooser. The camera entry writes to a fresh FileProvider URI
 * under the app's files directory, which is kept in cameraOutputUri. onActivityResult then gathers
 * the returned URIs, falling back to that photo when it has content, and invokes the callback. The
 * callback and cameraOutputUri are the state carried from launch to result.
 */
package com.dorrinia.samepage.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.dorrinia.samepage.core.MainActivity;
import com.dorrinia.samepage.filesystem.FSException;
import com.dorrinia.samepage.logging.Dbg;
import com.dorrinia.samepage.utils.PermissionChecker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Offers a chooser of openable files plus an optional camera capture, and passes the chosen
 * content URIs as strings to a JavaScript callback in the main web view. FILE_SELECT_REQUEST_CODE
 * ties the chooser to onActivityResult.
 */
public class SelectFileDialog {
    private final MainActivity mainActivity;
    private final PermissionChecker permissionChecker;
    /**
     * Set by getCameraIntent on every chooser launch, even when the camera entry is then dropped
     * for lack of a camera app; read as the last fallback in onActivityResult and cleared there on
     * an OK result.
     */
    private Uri cameraOutputUri;
    /**
     * Name passed to invokeJSCallback; it is not cleared after use.
     */
    private String callback;

    public SelectFileDialog(MainActivity activity) {
        mainActivity = activity;
        permissionChecker = new PermissionChecker(activity);
    }

    public void showDialog(String callback) {
        Dbg.debug("SelectFileDialog.showDialog: timestamp: " + System.currentTimeMillis());
        // Stored before the permission checks, which may finish later through callbacks, so it is
        // in place when the chooser result arrives.
        this.callback = callback;

        checkPermissionsAndStartActivity();
    }

    private void checkPermissionsAndStartActivity() {
        // If either permission is missing, a chain starts: write storage is requested first and
        // camera only once that is granted. A denial at either step ends the flow without opening
        // the chooser or calling back to the page.
        if (!permissionChecker.isPermissionGranted(PermissionChecker.Permission.Camera) ||
            !permissionChecker.isPermissionGranted(PermissionChecker.Permission.WriteExternalStorage)) {

            permissionChecker.checkPermission(
                PermissionChecker.Permission.WriteExternalStorage,
                new PermissionChecker.Callback() {
                    @Override
                    public void onPermissionCheckResult(boolean granted) {
                        if (granted)
                            permissionChecker.checkPermission(
                                PermissionChecker.Permission.Camera,
                                new PermissionChecker.Callback() {
                                    @Override
                                    public void onPermissionCheckResult(boolean granted) {
                                        if (granted)
                                            startSelectFileActivity();
                                    }
                                }
                            );
                    }
                }
            );
        }
        else
            startSelectFileActivity();
    }

    private void startSelectFileActivity() {
        Intent filesIntent = getFilesIntent();
        Intent cameraIntent = getCameraIntent();

        Intent selectionIntent = Intent.createChooser(
            filesIntent,
            "Get from:"
        );

        // EXTRA_INITIAL_INTENTS adds the camera capture as an extra entry beside the file pickers;
        // without a camera intent the chooser offers only file pickers.
        if (cameraIntent != null)
            selectionIntent.putExtra(
                Intent.EXTRA_INITIAL_INTENTS,
                new Intent[]{cameraIntent}
            );

        Dbg.debug("SelectFileDialog.startSelectFileActivity: starting chooser - timestamp: " + System.currentTimeMillis());
        mainActivity.startActivityForResult(selectionIntent, MainActivity.FILE_SELECT_REQUEST_CODE);
    }

    private Intent getCameraIntent() {
        cameraOutputUri = getFileUriForCameraOutput();

        if (cameraOutputUri == null)
            return null;

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Verify that the device has a camera application
        if (mainActivity.getPackageManager().resolveActivity(cameraIntent, 0) == null) {
            Dbg.debug("SelectFileDialog.getCameraIntent: Camera not available -> disabled");
            return null;
        }

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutputUri);
        // Lets the camera app write the photo through the FileProvider URI into this app's private
        // directory.
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        return cameraIntent;
    }

    /*
     * Content URI for a timestamped Photo-*.jpg within cameraDir in the app internal files directory
     */
    private Uri getFileUriForCameraOutput() {
        // Seconds are not zero-padded: at 14:05:07.042 the name ends in -1405-7-042.jpg. The
        // formatter uses the default locale and time zone.
        String fileName = "Photo-" + new SimpleDateFormat("yyyy-MM-dd-HHmm-s-SSS").format(System.currentTimeMillis()) + ".jpg";
        File cameraDir = new File(mainActivity.getFilesDir(), "cameraDir");

        // A failed mkdir is only logged below; the URI is built anyway.
        cameraDir.mkdir();

        if (!cameraDir.isDirectory())
            Dbg.debug("SelectFileDialog.getFileUriForCameraOutput: Unable to get camera directory: " + cameraDir);

        File cameraOutputFile = new File(cameraDir, fileName);

        Dbg.debug("SelectFileDialog.getFileUriForCameraOutput: cameraOutputFile: " + cameraOutputFile);

        // FileProvider maps the file only if it lies under a path configured for this authority,
        // and throws IllegalArgumentException otherwise.
        return FileProvider.getUriForFile(
            mainActivity,
            "com.dorrinia.samepage.fileprovider",
            cameraOutputFile
        );
    }

    private Intent getFilesIntent() {
        // CATEGORY_OPENABLE restricts results to URIs that can be opened as streams; any MIME type
        // and several selections are allowed.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.setType("*/*");

        return intent;
    }

    private void onFilesSelected(List<String> filePaths) {
        // Without a callback the result is dropped; otherwise the list is passed on even when it
        // is empty.
        if (callback != null)
            mainActivity.getMainWebView().invokeJSCallback(callback, filePaths);
    }

    /**
     * The path here is a content URI string. An FSException counts as no content, so a failed
     * lookup and a zero-byte file both give false.
     */
    private boolean hasFileContent(String path) {
        boolean hasContent = false;

        try {
            hasContent = mainActivity.getFSManager().getFileSize(path) > 0;
        }
        catch (FSException e) {}

        return hasContent;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<String> selectedFilePaths = new ArrayList<>();

        if (requestCode != MainActivity.FILE_SELECT_REQUEST_CODE)
            return;

        // On cancel, the callback is not invoked and cameraOutputUri stays set until the next
        // file select result.
        if (resultCode != Activity.RESULT_OK)
            return;

        // Sources are tried in order: clip items from a multiple selection, then the single data
        // URI, then the camera output.
        if (data != null &&
            data.getClipData() != null &&
            data.getClipData().getItemCount() > 0
        ) {
            ClipData clip = data.getClipData();

            int count = clip.getItemCount();
            for (int i = 0; i < count; ++i) {
                ClipData.Item item = clip.getItemAt(i);
                Uri uri = item.getUri();

                selectedFilePaths.add(uri.toString());
            }
        }
        else if (data != null &&
                 data.getData() != null
        ) {
            selectedFilePaths.add(data.getData().toString());
        }
        else if (cameraOutputUri != null) {
            // Only a photo with a non-zero size is reported, so an empty or missing camera file
            // adds nothing to the list.
            if (hasFileContent(cameraOutputUri.toString())) {
                selectedFilePaths.add(cameraOutputUri.toString());

                // Notify system that there's a new media file in the file system
                mainActivity.sendBroadcast(
                    new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        cameraOutputUri
                    ));
            }
        }

        // Reached on every OK result whichever branch ran, so an old camera URI cannot be picked
        // up by a later result.
        cameraOutputUri = null;

        onFilesSelected(selectedFilePaths);
    }
}
