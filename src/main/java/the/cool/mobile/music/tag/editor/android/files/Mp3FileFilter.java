/*
 * Accepts regular files whose full path ends in ".mp3" in any letter case, such as "Song.MP3";
 * directories with such names are rejected.
 */
package the.cool.mobile.music.tag.editor.android.files;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * A FileFilter for MP3 files.
 *
 */
public class Mp3FileFilter implements FileFilter {
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean accept(File pathname) {
        return pathname.isFile() && pathname
                .getAbsolutePath()
                .toLowerCase(Locale.getDefault())
                .endsWith(".mp3");
    }
}
