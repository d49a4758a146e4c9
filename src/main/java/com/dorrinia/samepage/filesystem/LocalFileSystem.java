/*
 * Answers the file-system queries for "file:" URIs by turning the URI path into a java.io.File.
 * FileSystemManager uses it when ContentFileSystem, which is registered first, declines the URI.
 */
package com.dorrinia.samepage.filesystem;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.dorrinia.samepage.logging.Dbg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * {@link FileSystem} implementation to handle local <i>file:</i> URIs.
 */
public class LocalFileSystem extends FileSystem {

    LocalFileSystem(FileSystemManager fsMan) {
        super(fsMan);
    }

    @Override
    public boolean canHandleUri(Uri uri) {
        if (uri.getScheme() == null) {
            Dbg.warning("LocalFileSystem.canHandleUri: No scheme for URI:" + uri.toString());
            return false;
        }
        // The scheme is matched ignoring case, so "FILE:" is accepted too.
        return uri.getScheme().equalsIgnoreCase("file");
    }

    @Override
    public long getFileSize(Uri uri) {
        // File.length() returns 0 for a missing file, so a missing file and an empty file look the
        // same.
        File f = new File(uri.getPath());
        return f.length();
    }

    @Override
    public long getLastModifiedDate(Uri uri) {
        File f = new File(uri.getPath());
        // Milliseconds since the epoch, or 0 when the file does not exist.
        return f.lastModified();
    }

    @Override
    public String getFileName(Uri uri) {
        File f = new File(uri.getPath());
        return f.getName();
    }

    @Override
    public String getMimeTypeForFile(Uri uri) {
        // The extension is taken from the full URI string; an unknown extension yields null,
        // whereas ContentFileSystem returns "" when it finds no value.
        String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }

    @Override
    public InputStream openInputStream(Uri uri) throws FileNotFoundException {
        File f = new File(uri.getPath());
        // Throws FileNotFoundException when the path is missing; the caller must close the stream.
        return new FileInputStream(f);
    }

}
