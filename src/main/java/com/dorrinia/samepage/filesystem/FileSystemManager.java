package com.dorrinia.samepage.filesystem;

import android.net.Uri;

import com.dorrinia.samepage.core.MainActivity;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Manages {@link IFileSystem} subclasses.
 * <p/>
 * Can determine which {@link FileSystem} should be used for specific {@link Uri}.
 * Delegates all methods of {@link IFileSystem} to the corresponding {@link FileSystem}.
 */
public class FileSystemManager {

    /**
     * Order matters: the first file system whose canHandleUri accepts a URI is used.
     */
    private ArrayList<FileSystem> fileSystems; // list of all registered filesystems
    private final MainActivity mainActivity;

    public FileSystemManager(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        registerFileSystems();
    }

    /**
     * Creates and registers all {@link IFileSystem} subclasses.
     */
    private void registerFileSystems() {
        fileSystems = new ArrayList<>();
        // Content and file schemes do not overlap, so each URI has at most one handler.
        fileSystems.add(new ContentFileSystem(this));
        fileSystems.add(new LocalFileSystem(this));
    }

    /**
     * Returns a {@link FileSystem} implementation for provided Uri.
     *
     * @param uri which one we need to determine file source
     * @return FileSystem implementation for given Uri
     * @throws FSException file system does not support given url
     */
    private FileSystem getFsForUri(Uri uri) throws FSException {
        // Stops at the first match; a URI with no scheme is rejected by both handlers and reaches
        // the exception.
        for (FileSystem fileSystem : fileSystems) {
            if (fileSystem.canHandleUri(uri)) {
                return fileSystem;
            }
        }
        // fatal error when Uri is not handled by any of the registered FileSystem
        throw new FSException(uri.toString(), "No FileSystem handler for URI: " + uri.toString());
    }

    /**
     * Delegates work to {@link #getFsForUri(Uri)}
     * {@link IFileSystem} interface.
     */
    public long getFileSize(String fileUri) throws FSException {
        // Each delegate parses the string again and picks the handler again; no handler is cached
        // for a URI.
        Uri uri = Uri.parse(fileUri);
        return getFsForUri(uri).getFileSize(uri);
    }

    /**
     * Delegates work to {@link #getFsForUri(Uri)}
     * {@link IFileSystem} interface.
     */
    public long getLastModifiedDate(String fileUri) throws FSException {
        Uri uri = Uri.parse(fileUri);
        return getFsForUri(uri).getLastModifiedDate(uri);
    }

    /**
     * Delegates work to {@link #getFsForUri(Uri)}
     * {@link IFileSystem} interface.
     */
    public String getMimeTypeForFile(String fileUri) throws FSException {
        Uri uri = Uri.parse(fileUri);
        return getFsForUri(uri).getMimeTypeForFile(uri);
    }

    /**
     * Delegates work to {@link #getFsForUri(Uri)}
     * {@link IFileSystem} interface.
     */
    public String getFileName(String fileUri) throws FSException {
        Uri uri = Uri.parse(fileUri);
        return getFsForUri(uri).getFileName(uri);
    }

    /**
     * Delegates work to {@link #getFsForUri(Uri)}
     * {@link IFileSystem} interface.
     */
    public InputStream openInputStream(String fileUri) throws FileNotFoundException, FSException {
        Uri uri = Uri.parse(fileUri);
        // The caller owns the returned stream and must close it, as stated on IFileSystem.
        return getFsForUri(uri).openInputStream(uri);
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }
}
