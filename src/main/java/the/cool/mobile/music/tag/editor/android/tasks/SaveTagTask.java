/*
 * Writes an edited song back to its file in the background. First, if the song names an artwork
 * file that is larger than the size stored in preferences, that file is shrunk in place. Then the
 * artwork path and tag go to the tag handler, the media store's tags are updated, and the artwork
 * is set as the album art. Failures are returned as the task result, and onResult turns them into
 * a handler message: what 0 with a ParcelableSong in obj, or what 1 with the error text in the
 * bundle under "error". onCancelled sends what 2, and backing out of the progress dialog cancels
 * the task.
 */
package the.cool.mobile.music.tag.editor.android.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import net.ixretec.music.android.tag.editor.ArtworkFormat;
import net.ixretec.music.android.tag.editor.R;

import the.cool.mobile.android.utils.AnalyticsConfig;
import the.cool.mobile.android.utils.AnalyticsTracker;
import the.cool.mobile.android.utils.BitmapUtils;
import the.cool.mobile.android.utils.PrefsUtil;
import the.cool.mobile.logging.LogHelper;
import the.cool.mobile.music.tag.IMusicTagHandler;
import the.cool.mobile.music.tag.MusicTagException;
import the.cool.mobile.music.tag.MusicTagManager;
import the.cool.mobile.music.tag.android.ParcelableSong;
import the.cool.mobile.music.tag.android.SongData;
import the.cool.mobile.music.tag.editor.android.util.AlbumArtException;
import the.cool.mobile.music.tag.editor.android.util.MediaStoreHelper;
import the.cool.mobile.util.FileOps;

public class SaveTagTask extends AsyncTask<Void, Void, Exception> {
    /**
     * Its "artwork.file.name" and "file.name" values drive the whole save, and it is sent back in
     * onResult.
     */
    private SongData song;

    private ProgressDialog progressDialog;
    private Handler handler;
    private Activity activity;

    /**
     * May be null, which skips the analytics event.
     */
    private AnalyticsConfig tracker;

    public SaveTagTask(Activity activity, SongData song, final Handler handler, final AnalyticsConfig tracker) {
        this.activity = activity;
        this.song = song;
        this.handler = handler;
        this.tracker = tracker;
    }

    protected Exception saveSong(Void... params) {
        if (song == null) {
            return new IllegalArgumentException("Failed to save due to ong is null");
        }

        // write an album art to file.
        // if there is no writing process, skip following.

        // reduce the size of the artwork.

        String fileName = song.getValue("artwork.file.name");
        LogHelper.verbose("artworkFileName=" + fileName);
        // With no artwork file name there is no resizing and no album-art update, but the tag is
        // still written, with a null artwork path.
        if (fileName != null) {
            File artworkFile = new File(fileName);

            // if size of the artwork is larger than the configured size,
            // we must resize and overwrite it.
            Point size = BitmapUtils.getImageSize(fileName);
            LogHelper.info(String.format("Artwork bitmap size:w=[%s],h=[%s]", size.x, size.y));

            if (tracker != null) {
                String eventLabel = String.format("artwork:w=[%s],h=[%s]", size.x, size.y);
                AnalyticsTracker.sendEvent(tracker, "editor", "saveToFile", eventLabel, null);
            }

            SharedPreferences prefs = PrefsUtil.getPrefs(activity, "tcm.music.tag.editor");
            // The limits come from the "tcm.music.tag.editor" preferences and are 300 by 300 when
            // unset.
            int artworkWidth = prefs.getInt("artwork.width", 300);
            int artworkHeight = prefs.getInt("artwork.height", 300);
            LogHelper.verbose(String.format(Locale.US, "load artwork size: w=[%d],h=[%d]", artworkWidth, artworkHeight));

            // Scaling happens when either side is over its limit; for example, a 600×200 image
            // with 300×300 limits is resampled even though its height fits.
            if (size.x > artworkWidth || size.y > artworkHeight) {
                LogHelper.info(String.format(Locale.US, "Scaling artwork bitmap to %dx%d.", artworkWidth, artworkHeight));

                // replace the file to resized one
                String outputFile = fileName + ".tmp";

                // The resized image is written to the .tmp file first, then the original is
                // deleted and the .tmp file is renamed over it. A failure before the delete leaves
                // the original untouched.
                Bitmap b = BitmapUtils.decodeSampledBitmap(fileName, artworkWidth, artworkHeight);

                if (b == null) {
                    // Artwork that can't be decoded stops the save before any tag is written.
                    return new IllegalArgumentException("artwork can't be decoded.");
                }
                try {
                    BitmapUtils.saveBitmap(b, outputFile, ArtworkFormat.COMPRESS_FORMAT, 50);
                } catch (IOException e) {
                    return e;
                }
                // If the delete succeeds but the rename fails, the artwork exists only as the .tmp
                // file.
                if (!FileOps.delete(artworkFile)) {
                    return new IOException("failed to delete.");
                }
                if (!FileOps.rename(new File(outputFile), artworkFile)) {
                    return new IOException("failed to rename.");
                }
            }
        }

        // handle an editor.
        IMusicTagHandler handler = MusicTagManager.getInstance().getHandler();

        // The order matters: the artwork path is set before writeTag so that it is written with
        // the tag, and the media store is updated only after the file write has succeeded.
        try {
            handler.setArtworkPath(fileName);
            handler.writeTag(song.getValue("file.name"), song.getMusicTag());
            MediaStoreHelper.updateMediaStoreTags(activity, song.getValue("file.name"), song);
            // insert the album art into the media store
            long albumId = MediaStoreHelper.getAlbumId(activity, song.getValue("file.name"));
            // Setting the album art is skipped when getAlbumId gives -1 or when there is no
            // artwork file.
            if (albumId != -1 && fileName != null) {
                MediaStoreHelper.setAlbumArt(activity, albumId, fileName);
            }
        } catch (MusicTagException e) {
            return e;
        } catch (AlbumArtException e) {
            return e;
        }

        return null;
    }

    protected void onResult(Exception e) {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException ex) { // happened if dialog has gone.
                LogHelper.debug(ex.getMessage());
            }
        }

        // 0: succeeded, 1: failed
        Message msg = new Message();
        // Only the exception's message goes to the receiver, in the bundle, so an exception
        // without a message sends a null string.
        if (e != null) {
            msg.what = 1;
            Bundle data = new Bundle();
            data.putString("error", e.getMessage());
            msg.setData(data);
        } else {
            msg.what = 0;
            // The saved song is wrapped so the receiver gets it back in obj.
            msg.obj = new ParcelableSong(song);
        }
        handler.sendMessage(msg);

        super.onPostExecute(e);
    }

    @Override
    protected Exception doInBackground(Void... params) {
        return saveSong(params);
    }

    @Override
    protected void onCancelled() {
        // 2: canceled
        Message msg = new Message();
        // This runs instead of onPostExecute after cancel(true), so nothing here dismisses the
        // dialog; when cancelled through its own listener, the dialog has already closed.
        msg.what = 2;
        handler.sendMessage(msg);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Exception result) {
        onResult(result);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.setMessage(activity.getString(R.string.msg_updating_song));
        LogHelper.debug(String.format("activity=%s, ownerActivity=%s", activity, progressDialog.getOwnerActivity()));
        progressDialog.show();
        super.onPreExecute();
    }

    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            cancel(true);
        }
    };
}
