package com.dorrinia.samepage.filepreview;

import android.content.Context;

import com.dorrinia.samepage.logging.Dbg;
import com.dorrinia.samepage.utils.Utils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Cache implementation for storing downloaded files.
 * It uses internal cache storage provided by each application.
 * Files in the cache are identified by localId.
 * They are stored in directories of the following name: "FileCache-localId"
 */
class FileCache {
    /**
     * Every downloaded file lives in its own directory named with this prefix plus localId.
     */
    private static final String CACHE_PREFIX = "FileCache-";
    /**
     * Created before a download starts and deleted only after it completes, so a directory holding
     * it is treated as incomplete.
     */
    private static final String FLAG_FILENAME = "flag";     // flag filename (if flag file present, file directory is incomplete)

    private final Context context;

    // before downloading a file, if cache exceeds this size, some files are removed
    private static final long MAX_CACHE_SIZE = 200 * 1024 * 1024;

    FileCache(Context context) {
        this.context = context;
    }

    /**
     * Obtain requested file.
     * Method first tries to find file in cache storage.
     * If file is not found in cache, method downloads file from url.
     * File is stored in cache storage during downloading (after succesful download, flag is removed).
     * If found in cache, flag determines if file in cache is ready for use or it is currently being downloaded.
     *
     * @param url         file URL
     * @param filename    target filename
     * @param localId     id of file
     * @param callback    callback, which gets called after file is downloaded or error occurs
     */
    void getFile(String url, String filename, String localId, GetFileCallback callback) {
        if (url == null || url.isEmpty()) {
            Dbg.warning("FileCache.getFile: invalid url!");
            callback.onFileReady(null, "Invalid url");
            return;
        }

        // Rejects a localId or filename that would escape the cache, such as one containing "..",
        // before anything is read or deleted.
        if (!isWithinCache(filename, localId)) {
            Dbg.warning("FileCache.getFile: invalid file location!");
            callback.onFileReady(null, "Invalid file location");
            return;
        }

        // check if existing files (from other file message) can be used
        File cacheFile = getFileFromCache(filename, localId);
        if (cacheFile != null) {
            // file found, so call callback and exit
            Dbg.debug("FileCache.getFile: File for hash " + localId + " found in cache: " + cacheFile.getAbsolutePath());
            callback.onFileReady(cacheFile, null);
            return;
        }

        // file was not found in cache
        // remove inconsistent file directory before downloading again
        File dir = new File(context.getCacheDir() + "/" + CACHE_PREFIX + localId + "/");
        Utils.deleteFile(dir);

        // download file
        Dbg.debug("FileCache.getFile: File for hash " + localId + " not found -> downloading...");
        downloadFile(url, filename, localId, callback);
    }


    /**
     * Both paths are canonicalized so that "..", separators or symlinks cannot put the directory
     * outside the cache root or the file outside its directory.
     */
    private boolean isWithinCache(String filename, String localId) {
        try {
            File baseDir = context.getCacheDir().getCanonicalFile();
            File dir = new File(baseDir, CACHE_PREFIX + localId).getCanonicalFile();
            // The directory must be a direct child of the cache root with exactly the expected
            // name.
            if (!baseDir.equals(dir.getParentFile()) || !dir.getName().equals(CACHE_PREFIX + localId)) {
                return false;
            }
            String filePath = new File(dir, filename).getCanonicalPath();
            // The trailing separator stops a sibling like "FileCache-1x" matching "FileCache-1".
            return filePath.startsWith(dir.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private FileFilter dirFilter() {
        return new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        };
    }

    private File findFileDir(String localId) {
        // obtain files and dirs in cache
        FileFilter dirFilter = dirFilter();
        File[] dirs = context.getCacheDir().listFiles(dirFilter);

        // try to find wanted dir
        File wantedDir = null;
        for (File dir : dirs ) {
            if (dir.getName().equals(CACHE_PREFIX + localId)) {
                wantedDir = dir;
                break;
            }
        }

        return wantedDir;
    }

    private boolean isFlagFilePresent(File dir) {
        File flagFile = new File(dir, FLAG_FILENAME);
        return flagFile.exists();
    }

    private File getFileFromCache(String filename, String dirName) {
        File cachedDir = findFileDir(dirName);
        if (cachedDir == null) {
            // requested dir was not found in cache
            return null;
        }

        File dir = new File(context.getCacheDir() + "/" + CACHE_PREFIX + dirName + "/");
        if (!dir.exists() || !dir.isDirectory()) {
            // non-existent or not a directory
            return null;
        }

        File file = new File(dir, filename);
        if (!file.exists() || !file.isFile()) {
            // file with requested filename was not found in wanted dir
            return null;
        }

        // A flagged directory is a download in progress or one that failed, so its file is not
        // served.
        if (isFlagFilePresent(dir)) {
            // flag file is present
            return null;
        }

        // everything is ok, return found file
        return file;
    }


    private void downloadFile(String url, String filename, String dirName, GetFileCallback callback) {
        // try to shrink cache to make space for file to be downloaded
        shrinkCache();

        File dir = new File(context.getCacheDir(), "/" + CACHE_PREFIX + dirName + "/");
        // mkdirs returns false when the directory already exists, so isDirectory decides whether
        // that is an error.
        if (!dir.mkdirs() && !dir.isDirectory()) { // create dirs or dirs already exist
            Dbg.critical("CACHE: Error creating cache dirs");
            // do not delete dir
            callback.onFileReady(null, "Error creating cache dirs");
            return;
        }

        File outputFile = new File(dir, filename);
        File flagFile = new File(dir, FLAG_FILENAME);

        // The flag file is created inside the task, before any data is written.
        FileDownloadAsyncTask task = new FileDownloadAsyncTask(outputFile, flagFile, callback, context);
        task.execute(url);
    }


    private long getDirSize(File dir) {
        long size = 0;
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                size += file.length();
            } else if (file.isDirectory()) {
                size += getDirSize(file);
            }
        }
        return size;
    }

    /**
     * If the cache reaches MAX_CACHE_SIZE, method removes the largest cache directories
     * until more than half of MAX_CACHE_SIZE has been freed.
     */
    private void shrinkCache() {
        File dir = context.getCacheDir();
        long dirSize = getDirSize(dir);
        // Cache total counts every file under the cache directory, not only FileCache entries.
        if (dirSize < MAX_CACHE_SIZE) {
            // cache size is ok
            return;
        }

        FileFilter dirFilter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.isDirectory() && pathname.getName().startsWith(CACHE_PREFIX)) {
                    return true;
                }
                return false;
            }
        };


        // obtain files and dirs in cache, ignore other files in cache
        // (that could possibly be supplied by other stuff in application)
        // sort in descending order
        File[] files = context.getCacheDir().listFiles(dirFilter);
        // Largest directories go first so the fewest deletions free the needed space; each
        // comparison walks the directory tree again.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                long size1 = getDirSize(o1);
                long size2 = getDirSize(o2);

                if (size1 > size2) {
                    return -1;
                } else if (size1 == size2) {
                    return 0;
                } else {    // if (size1 < size2)
                    return 1;
                }
            }
        });

        long removedSize = 0;
        for (File file : files) {
            // Stops once more than half the limit, about 100 MiB, has been freed; e.g. deleting 80
            // MiB then 30 MiB reaches 110 MiB and ends the loop.
            if (removedSize > MAX_CACHE_SIZE/2) {
                return;
            }

            long size = getDirSize(file);
            removedSize += size;
            Dbg.debug("FileCache.clearCache: Deleting [ " + file.getName() + ", " + getDirSize(file) + " ]");
            Utils.deleteFile(file);
        }
    }
}
