package com.dorrinia.samepage.filesystem;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.dorrinia.samepage.logging.Dbg;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * {@link FileSystem} implementation to handle Android specific <i>content:</i> URIs.
 */
public class ContentFileSystem extends FileSystem {

    ContentFileSystem(FileSystemManager fsMan) {
        super(fsMan);
    }

    @Override
    public boolean canHandleUri(Uri uri) {
        if (uri.getScheme() == null) {
            Dbg.warning("ContentFileSystem.canHandleUri: No scheme for URI:" + uri.toString());
            return false;
        }
        return uri.getScheme().equalsIgnoreCase("content");
    }

    @Override
    public long getFileSize(Uri uri) {
        try (ParcelFileDescriptor pfd = fsMan.getMainActivity().getContentResolver().openFileDescriptor(uri, "r")) {
            // The descriptor is closed once the size is read. getStatSize may be negative when the
            // provider does not know the size.
            return pfd.getStatSize();
        } catch (IOException e) {
            e.printStackTrace();

            Dbg.warning("ContentFileSystem.getFileSize: error for URI:" + uri.toString());
        }
        // 0 means the size could not be read; callers cannot tell it apart from an empty file.
        return 0;
    }

    @Override
    public long getLastModifiedDate(Uri uri) {
        // Tries columns in turn and takes the first non-zero value; 0 is returned when none of
        // them give one. The media date is in seconds, the others in milliseconds.
        long date = getLongForColumn(uri, MediaStore.MediaColumns.DATE_MODIFIED) * 1000;
        if (date == 0) {
            date = getLongForColumn(uri, "datetaken");
        }
        if (date == 0) {
            date = getLongForColumn(uri, "last_modified");
        }

        return date;
    }

    @Override
    public String getFileName(Uri uri) {
        return getStringForColumn(uri, MediaStore.MediaColumns.DISPLAY_NAME);
    }

    @Override
    public String getMimeTypeForFile(Uri uri) {
        return getStringForColumn(uri, MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public InputStream openInputStream(Uri uri) throws FileNotFoundException {
        ContentResolver cr = fsMan.getMainActivity().getContentResolver();
        return cr.openInputStream(uri);
    }

    private String getStringForColumn(Uri uri, String column) {
        // An empty string, not null, is returned when the query gives no cursor or the column is
        // absent.
        String result = "";
        Cursor cur = openCursor(uri);
        if (cur != null) {
            int idx = cur.getColumnIndex(column);
            // -1 means the provider's result has no such column.
            if (idx != -1) {
                result = cur.getString(idx);
            }
            cur.close();
        }
        return result;
    }

    private long getLongForColumn(Uri uri, String column) {
        // 0 stands for "not available", matching the fallback checks in getLastModifiedDate.
        long res = 0;
        Cursor cur = openCursor(uri);
        if (cur != null) {
            int idx = cur.getColumnIndex(column);
            if (idx != -1) {
                res = cur.getLong(idx);
            }
            cur.close();
        }
        return res;
    }

    private Cursor openCursor(Uri uri) {
        ContentResolver cr = fsMan.getMainActivity().getContentResolver();
        Cursor cur = cr.query(uri, null, null, null, null);
        // Only the first row is read; an empty result is closed and treated as no cursor.
        if (cur != null && !cur.moveToFirst()) {
            cur.close();
            cur = null;
        }
        return cur;
    }
}
