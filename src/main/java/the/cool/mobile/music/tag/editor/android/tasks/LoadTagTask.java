/*
 * Reads the music tag of one file in the background and delivers it to a handler as a SongData. It
 * sends what 0 with the song in obj, what 1 with the error, or what 2 when cancelled. The
 * constructor creates the song holding only the file name, and loadTag fills in the tag and the
 * artwork path that the tag handler reports. A progress dialog with a Cancel button stays up while
 * it runs, and both that button and backing out of the dialog cancel the task.
 */
package the.cool.mobile.music.tag.editor.android.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import net.ixretec.music.android.tag.editor.R;

import the.cool.mobile.logging.LogHelper;
import the.cool.mobile.music.tag.IMusicTagHandler;
import the.cool.mobile.music.tag.MusicTag;
import the.cool.mobile.music.tag.MusicTagException;
import the.cool.mobile.music.tag.MusicTagManager;
import the.cool.mobile.music.tag.android.SongData;

/**
 * MUST pass a file before execute().
 */
public class LoadTagTask extends AsyncTask<Void, Void, Throwable> {
    /**
     * Built in the constructor, filled in by loadTag on the worker thread, then handed to the
     * handler in onResult.
     */
    private SongData song;

    private ProgressDialog progressDialog;
    private Handler handler;
    private Activity activity;

    public LoadTagTask(Activity activity, String file, final Handler handler) {
        this.activity = activity;
        this.handler = handler;
        song = new SongData();
        song.setValue("file.name", file);
    }

    protected Throwable loadTag(Void... params) {
        // This local handler is the tag handler and shadows the message Handler field.
        IMusicTagHandler handler = MusicTagManager.getInstance().getHandler();
        if (handler == null) {
            // With no registered tag handler, the result is an error, which onResult sends as what
            // 1.
            return new RuntimeException("MusicTagHandler not found.");
        }

        try {
            MusicTag tag = handler.readTag(song.getValue("file.name"));
            song.setMusicTag(tag);
            // The artwork path is read from the tag handler right after readTag, so it belongs to
            // the file just read.
            song.setValue("artwork.file.name", handler.getArtworkPath());
        } catch (MusicTagException e) {
            return e;
        }

        return null;
    }

    protected void onResult(Throwable e) {
        // 0: succeeded, 1: failed, 2: canceled
        if (!isCancelled()) {
            try {
                // The dialog is dismissed only here, on the path that was not cancelled; the
                // dialog's Cancel button and back press close it themselves.
                progressDialog.dismiss();
            } catch (IllegalArgumentException ex) { // happened if dialog has gone.
                LogHelper.debug(ex.getMessage());
            }

            Message msg = new Message();
            if (e == null) {
                msg.what = 0;
                msg.obj = song;
            } else {
                msg.what = 1;
                msg.obj = e;
            }
            handler.sendMessage(msg);
        } else {
            handler.sendEmptyMessage(2);
        }
        super.onPostExecute(e);
    }


    @Override
    protected Throwable doInBackground(Void... params) {
        return loadTag(params);
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute once cancel(true) has been called. The
        // worker may still be inside readTag, and its result is thrown away.
        handler.sendEmptyMessage(2);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Throwable result) {
        onResult(result);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(activity.getString(R.string.msg_load_tag));
        // The negative button cancels the task, and the cancel listener covers back press on the
        // cancelable dialog.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                activity.getString(R.string.cancel),
                cancelClickListener);
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.show();
        super.onPreExecute();
    }

    /**
     * Field initialisers run at construction, so both listeners exist before onPreExecute attaches
     * them.
     */
    private DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            LogHelper.debug("canceled to load.");
            cancel(true);
        }
    };

    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            cancel(true);
        }
    };
}
