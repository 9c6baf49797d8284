/*
 * Lists one directory on a background thread and reports to a Handler by message code: 0 at start,
 * one code-2 message per entry carrying its path under "path.name", 1 when done, and 3 if the task
 * is cancelled. Entries arrive as ".." when a parent exists, then sorted subdirectories, then
 * sorted MP3 files, all as absolute paths. The adapters passed to execute are only logged, so
 * whoever handles the messages builds the list.
 */
package the.cool.mobile.music.tag.editor.android.files;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.Arrays;

import the.cool.mobile.logging.LogHelper;

/**
 * An AsyncTask for listing files and directories.
 *
 */
public class ListFilesTask
    extends AsyncTask<FileListAdapter, Void, Void> {
    private Handler handler;
    private File directory;

    public ListFilesTask(Handler handler, File directory) {
        this.handler = handler;
        this.directory = directory;
    }

    private void sendPath(String path) {
        Message message = new Message();
        message.what = 2;
        Bundle bundle = new Bundle();
        bundle.putString("path.name", path);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    protected Void listFiles(FileListAdapter... fileListAdapters) {
        handler.sendEmptyMessage(0);

        // The whole listing runs once per adapter passed, so two adapters send every path twice.
        for (FileListAdapter listAdapter : fileListAdapters) {
            LogHelper.debug("listAdapter=" + listAdapter);
            if (directory.getParentFile() != null) {
                sendPath("..");
            }

            File[] files = directory.listFiles(new DirectoryFilter());
            // listFiles returns null when the directory cannot be read, and then no entries of
            // that kind are sent.
            if (files != null) {
                Arrays.sort(files);
                for (File folder : files) {
                    sendPath(folder.getAbsolutePath());
                }
            }

            files = directory.listFiles(new Mp3FileFilter());
            if (files != null) {
                Arrays.sort(files);
                for (File file : files) {
                    sendPath(file.getAbsolutePath());
                }
            }
        }

        handler.sendEmptyMessage(1);
        return null;
    }

    @Override
    protected Void doInBackground(FileListAdapter... params) {
        return listFiles(params);
    }

    @Override
    protected void onCancelled() {
        handler.sendEmptyMessage(3);
        super.onCancelled();
    }
}
