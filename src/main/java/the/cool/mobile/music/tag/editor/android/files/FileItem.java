package the.cool.mobile.music.tag.editor.android.files;

import java.io.File;

public class FileItem {
    private File file;

    public FileItem(File file) {
        this.file = file;
    }

    public String getName() {
        return file.getName();
    }

    /**
     * This is the text after the last dot of the file's name. With no dot, e.g. "/music/track", it
     * is empty.
     */
    public String getExtension() {
        int position = file.getName().lastIndexOf(".");
        return position < 0 ? "" : file.getName().substring(position + 1);
    }

    public long getSize() {
        return file.length();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public File getFile() {
        return file;
    }
}
