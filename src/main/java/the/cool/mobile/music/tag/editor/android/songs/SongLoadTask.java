/*
 * Reads all songs from the media store on a background thread and gives each one to every adapter
 * passed to execute. It does this by posting the song to that adapter's own handler, so the list
 * changes happen on the adapter's thread. A separate status handler gets -1 before loading starts
 * and 0 after the last song has been posted.
 */
package the.cool.mobile.music.tag.editor.android.songs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import the.cool.mobile.music.tag.android.ParcelableSong;
import the.cool.mobile.music.tag.android.SongData;
import the.cool.mobile.music.tag.editor.android.util.MediaStoreHelper;

public class SongLoadTask extends AsyncTask<SongListAdapter, Void, Void> {
    private Context context;
    private Handler handler;

    public SongLoadTask(Context context, final Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Uses the key "song", which IncomingHandler.handleMessage reads back.
     */
    private void sendSongToHandler(SongData song, SongListAdapter adapter) {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putParcelable("song", new ParcelableSong(song));
        msg.setData(data);
        adapter.getHandler().sendMessage(msg);
    }

    protected Void sendSongs(SongListAdapter... params) {
        // -1: loading started, 0: loading finished
        handler.sendEmptyMessage(-1);
        for (SongListAdapter adapter : params) {
            // The media store is listed again for each adapter, so two adapters mean two full
            // reads.
            for (SongData song : MediaStoreHelper.listSongs(context)) {
                sendSongToHandler(song, adapter);
            }
        }
        handler.sendEmptyMessage(0);
        return null;
    }

    @Override
    protected Void doInBackground(SongListAdapter... params) {
        return sendSongs(params);
    }
}
