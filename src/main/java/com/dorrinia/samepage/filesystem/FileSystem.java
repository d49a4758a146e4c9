package com.dorrinia.samepage.filesystem;

/**
 * Abstract implementation of {@link IFileSystem}.
 * Contains reference to the {@link FileSystemManager}.
 */
abstract class FileSystem implements IFileSystem {

    /**
     * Gives each file system access to the activity, for example for its content resolver.
     */
    final FileSystemManager fsMan;

    FileSystem(FileSystemManager fsMan) {
        this.fsMan = fsMan;
    }
}
