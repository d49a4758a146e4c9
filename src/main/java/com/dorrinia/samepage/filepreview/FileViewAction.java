package com.dorrinia.samepage.filepreview;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.Toast;

import com.dorrinia.samepage.R;
import com.dorrinia.samepage.core.MainActivity;
import com.dorrinia.samepage.jsengine.jsevent.JSCustomEvent;
import com.dorrinia.samepage.logging.Dbg;
import com.dorrinia.samepage.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Show dialog window to choose application to handle file opening.
 */
public class FileViewAction {

    private final MainActivity mainActivity;
    /**
     * Row order here is the order shown in the "Open As" dialog, and the dialog position indexes
     * this list directly.
     */
    private final List<NameMimeType> mimeTypeTable;

    static class NameMimeType {
        public final String name;
        final String mimeType;

        NameMimeType(String name, String mimeType) {
            this.name = name;
            this.mimeType = mimeType;
        }
    }

    FileViewAction(MainActivity mainActivity) {
        // dialog with all the Names and MimeTypes of the opening actions
        this.mainActivity = mainActivity;
        final Resources resources = mainActivity.getResources();
        mimeTypeTable = new ArrayList<>();
        mimeTypeTable.add(new NameMimeType(resources.getString(R.string.text), "text/*"));
        mimeTypeTable.add(new NameMimeType(resources.getString(R.string.image), "image/*"));
        mimeTypeTable.add(new NameMimeType(resources.getString(R.string.audio), "audio/*"));
        mimeTypeTable.add(new NameMimeType(resources.getString(R.string.video), "video/*"));
        mimeTypeTable.add(new NameMimeType(resources.getString(R.string.other), "*/*"));
        // "download" is a marker, not a MIME type: invokeViewAction copies the file to Downloads
        // when it sees it.
        mimeTypeTable.add(new NameMimeType(resources.getString(R.string.download), "download"));
    }


    /**
     * Open an unknown file (using the opening app dialog)
     *
     * @param file requested file
     */
    public void openFile(final File file) {
        // Labels are taken in table order so that the clicked position maps back to the same table
        // row.
        final String[] items = new String[mimeTypeTable.size()];
        for (int i = 0; i < mimeTypeTable.size(); i++) {
            items[i] = mimeTypeTable.get(i).name;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(R.string.openAs);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int pos) {
                String mimeType = mimeTypeTable.get(pos).mimeType;
                try {
                    Dbg.debug("FileViewAction.openFile: Starting generic intent for " + file.getName() + " as " + mimeType);

                    invokeViewAction(file, mimeType);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(mainActivity, mainActivity.getResources().getString(R.string.cantOpenFile) + file.getName(), Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.show();
    }

    /**
     * Try to open a file with known mimetype using specific mime type as opening App (if installed).
     *
     * @param file     requested file
     * @param mimeType specific mimetype to open the file with
     */
    void openFileWithMimeType(File file, String mimeType) {
        Dbg.debug("FileViewAction.openFileWithMimeType: Starting specific intent for " + file.getName() + " as " + mimeType);

        try {
            invokeViewAction(file, mimeType);
        } catch (ActivityNotFoundException e) {
            String mimeTypeLess = mimeType.substring(0, mimeType.indexOf("/")) + "/*";
            Dbg.debug("FileViewAction.openFileWithMimeType: Starting less specific intent for " + file.getName() + " as " + mimeTypeLess);

            // try less specific mime type
            try {
                invokeViewAction(file, mimeTypeLess);
            } catch (ActivityNotFoundException ee) {
                // When neither the exact nor the broad type has a handler, the user picks a type
                // by hand.
                openFile(file);
            }
        }
    }

    /**
     * Start activity with given file, mimetype and header.
     *
     * @param file     requested file
     * @param mimeType mimetype of the file
     * @throws ActivityNotFoundException if opening App has not been found
     */
    private void invokeViewAction(File file, String mimeType) throws ActivityNotFoundException {
        Uri fileUri = Utils.getUriFromFile(mainActivity, file);

        // The test check comes first, so under test neither the Downloads copy nor a viewer ever
        // runs.
        if (Utils.isRunningUnderTest()) {
            final ArrayList<Byte> arrayList = Utils.byteArrayToArrayList(Utils.readFile(file));
            mainActivity.getMainWebView().sendJSEvent(new JSCustomEvent("testFileReady", "content", arrayList));
        } else if (mimeType.equalsIgnoreCase("download")) {
            // copy file to Downloads dir
            new FileCopyAction(mainActivity, file).start();
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // allow access so that opening App can read this file
            intent.setDataAndType(fileUri, mimeType);
            mainActivity.startActivity(intent);
        }
    }
}
