/*
 * Searches for albums by title in the background and streams each usable result to a handler as it
 * is found. The messages are what 0 when the search starts, what 1 for each album with a valid
 * artwork URL (a ParcelableAlbum under "album"), then what 2 on success or what 3 with the
 * exception in obj. If the task is cancelled, what 4 is sent and a toast is shown. The searcher
 * comes from SearchProviderManager at run time, and the handler comes from the HandlerProvider
 * given at construction. A progress dialog with a Cancel button stays up throughout, and both the
 * button and backing out of the dialog cancel the task.
 */
package the.cool.mobile.music.tag.editor.android.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.List;

import net.ixretec.music.android.tag.editor.R;

import the.cool.mobile.logging.LogHelper;
import the.cool.mobile.music.search.AlbumInfo;
import the.cool.mobile.music.search.AlbumSearcher;
import the.cool.mobile.music.search.ParcelableAlbum;
import the.cool.mobile.music.search.SearchException;
import the.cool.mobile.music.search.SearchProviderManager;
import the.cool.mobile.music.tag.editor.android.util.ActivityLauncher;
import the.cool.mobile.web.UrlChecker;

public class SearchArtworkTask extends AsyncTask<String, Void, Exception> {

    private ProgressDialog progressDialog;
    private Handler handler;
    private Activity activity;
    /**
     * Assigned in searchArtwork, not at construction.
     */
    private AlbumSearcher searchProvider;

    public SearchArtworkTask(final Activity activity, HandlerProvider provider) {
        this.activity = activity;
        // The handler is fetched once, so the provider must already have one when the task is
        // built.
        this.handler = provider.getHandler();
    }

    protected Exception searchArtwork(String... params) {
        String title = params[0];
        searchProvider = SearchProviderManager.getInstance().getSearcher();
        if (searchProvider == null) {
            // With no searcher, no start message is sent; only the failure message, what 3, comes
            // from onResult.
            return new RuntimeException("provider is not set.");
        }
        try {
            // 0: search started, 1: an album was found
            handler.sendEmptyMessage(0);
            // searchAlbums blocks the worker thread. The album messages are sent from here but
            // handled on the handler's thread, and since they are queued first, they arrive before
            // the final 2.
            List<AlbumInfo> list = searchProvider.searchAlbums(title);
            LogHelper.debug("count=" + list.size());
            for (AlbumInfo album : list) {
                LogHelper.debug(String.format("artist=%s, title=%s, artwork url=%s",
                        album.getArtist(), album.getTitle(), album.getArtworkUrl() ));
                // only handles thumbnails that seem not broken
                if (!UrlChecker.isValidUrl(album.getArtworkUrl())) {
                    continue;
                }
                // A fresh Message is built for each album, because a sent Message belongs to the
                // queue until it is handled.
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putParcelable("album", new ParcelableAlbum(album));
                msg.what = 1;
                msg.setData(data);
                handler.sendMessage(msg);
            }
        } catch (SearchException e) {
            return e;
        }
        return null;
    }

    protected void onResult(Exception e) {
        try {
            // The result message below is sent even when dismissing the dialog fails.
            progressDialog.dismiss();
        } catch (IllegalArgumentException ex) { // happened if dialog has gone.
            LogHelper.debug(ex.getMessage());
        }
        // 2: search finished, 3: failed
        Message msg = new Message();
        if (e != null) {
            msg.what = 3;
            msg.obj = e;
        } else {
            msg.what = 2;
        }
        handler.sendMessage(msg);
        super.onPostExecute(e);
    }

    @Override
    protected Exception doInBackground(String... params) {
        return searchArtwork(params);
    }

    @Override
    protected void onCancelled() {
        // 4: canceled
        handler.sendEmptyMessage(4);
        ActivityLauncher.showToast(activity, R.string.msg_job_canceled, Toast.LENGTH_SHORT);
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
        progressDialog.setMessage(activity.getString(R.string.msg_searching));
        // The negative button and the cancel listener both call cancel(true), so either one ends
        // in onCancelled.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel),
                cancelClickListener);
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.show();
        super.onPreExecute();
    }

    private DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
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
