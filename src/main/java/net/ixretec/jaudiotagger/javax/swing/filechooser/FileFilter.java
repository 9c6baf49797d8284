/*
 * Deprecated file filter that rejects every file, so filtering with it yields nothing.
 */
package net.ixretec.jaudiotagger.javax.swing.filechooser;

import java.io.File;

@Deprecated
public class FileFilter implements java.io.FileFilter {

    @Override
    public boolean accept(File file) {

        return false;
    }
}
