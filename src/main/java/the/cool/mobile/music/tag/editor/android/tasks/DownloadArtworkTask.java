/*
 * Downloads one artwork URL to a file off the main thread while a progress dialog is shown, then
 * reports the outcome to a handler. Success sends what 0; failure sends what 1 with the Throwable
 * in obj. Failures are returned from doInBackground, not thrown, so a failed download still
 * reaches onPostExecute, which dismisses the dialog and sends the message.
 */
package the.cool.mobile.music.tag.editor.android.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import net.ixretec.music.android.tag.editor.R;

import the.cool.mobile.logging.LogHelper;
import the.cool.mobile.web.WebDownloader;
import the.cool.mobile.web.WebException;

public class DownloadArtworkTask extends AsyncTask<String, Void, Throwable> {
	private WebDownloader downloader;
	
	private ProgressDialog progressDialog;
	private Handler handler;
	private Activity activity;
	
	public DownloadArtworkTask(final Activity activity, WebDownloader downloader, final Handler handler) {
        this.activity = activity;
		this.downloader = downloader;
        this.handler = handler;
    }

	/**
	 * params must hold the URL at index 0 and the file name at index 1. A null in either comes
	 * back as an IllegalArgumentException result, and WebException is the only exception caught
	 * from the download.
	 */
	protected Throwable downloadArtwork(String... params) {
        String url = params[0];
        String fileName = params[1];
        if (url == null || fileName == null) {
            return new IllegalArgumentException("url or fileName");
        }
        try {
            downloader.saveToFile(url, fileName);
        } catch (WebException e) {
            return e;
        }
        return null;
    }
	
	protected void onResult(Throwable e) {
        try {
            // The handler message below is sent even when dismissing the dialog fails.
            progressDialog.dismiss();
        } catch (IllegalArgumentException ex) { // happened if dialog has gone.
            LogHelper.debug(ex.getMessage());
        }
        // 0: succeeded, 1: failed
        if (e != null) {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = e;
            handler.sendMessage(msg);
        } else {
            handler.sendEmptyMessage(0);
        }
        super.onPostExecute(e);
    }

	@Override
	protected Throwable doInBackground(String... params) {
		return downloadArtwork(params);
	}
	
	@Override
	protected void onPostExecute(Throwable result) {
		onResult(result);
	}
	
	@Override
	protected void onPreExecute() {
		// Runs on the main thread before doInBackground. No cancel listener is set, so backing out
		// of the dialog closes it without cancelling the download.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setCancelable(true);
		progressDialog.setMessage(activity.getString(R.string.msg_downloading_artwork));
		progressDialog.show();
		super.onPreExecute();
	}

}
