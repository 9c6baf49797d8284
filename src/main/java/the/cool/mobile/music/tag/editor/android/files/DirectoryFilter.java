/*
 * Accepts only paths that are directories, for use with File.listFiles.
 */
package the.cool.mobile.music.tag.editor.android.files;

import java.io.File;
import java.io.FileFilter;

/**
 * A FileFilter for directories.
 */
public class DirectoryFilter implements FileFilter {
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean accept(File pathname) {
        return pathname.isDirectory();
    }
}
