package com.dorrinia.samepage.filesystem;

import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Interface defining implemented operation for file manipulation.
 */
public interface IFileSystem {

    /**
     * If this FileSystem implementation can handle given Uri.
     */
    boolean canHandleUri(Uri uri);

    /**
     * Returns file size for provided Uri.
     *
     * @return size of file on Uri
     */
    long getFileSize(Uri uri);

    /**
     * Returns file modification time for provided Uri.
     *
     * @return last modification time for file on Uri
     */
    long getLastModifiedDate(Uri uri);

    /**
     * Returns file name for provided Uri.
     *
     * @return filename of file on Uri
     */
    String getFileName(Uri uri);

    /**
     * Returns file MimeType for provided Uri.
     *
     * @return MimeType of file on Uri
     */
    String getMimeTypeForFile(Uri uri);

    /**
     * Opens {@link InputStream} for provided Uri.
     * The caller is responsible for closing returned {@link InputStream}.
     *
     * @return InputStream for given Uri
     */
    InputStream openInputStream(Uri uri) throws FileNotFoundException;
}
