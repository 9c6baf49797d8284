/*
 * Backs a filterable list view of songs that arrive one at a time: a loader posts each song as a
 * message to IncomingHandler, which calls addSong on the handler's thread. Each row shows the
 * title, artist, m:ss duration and album art. Two lists are kept: songs holds everything received,
 * and filteredSongs holds what is shown, which the count, item and view methods all read. The
 * Filter rebuilds filteredSongs from songs on a worker thread and publishes it. The last query is
 * kept in filterQuery, so songs that arrive later are matched against it as well.
 */
package the.cool.mobile.music.tag.editor.android.songs;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import the.cool.mobile.logging.LogHelper;
import the.cool.mobile.music.tag.android.ParcelableSong;
import the.cool.mobile.music.tag.android.SongData;
import the.cool.mobile.music.tag.editor.android.image.ImageLoader;

public class SongListAdapter extends BaseAdapter implements Filterable {
    private final LayoutInflater inflater;

    /**
     * Wrapped with synchronizedList because the worker-thread filter reads it while addSong writes
     * it; iterating still needs a snapshot, which performFiltering takes with toArray.
     */
    private List<SongData> songs = Collections.synchronizedList(new ArrayList<SongData>());
    /**
     * The rows actually shown; publishResults replaces it wholesale and addSong appends to it.
     */
    private List<SongData> filteredSongs = new ArrayList<>();
    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * adapter, so addSong runs on that thread; getHandler hands it to loaders.
     */
    private IncomingHandler incomingHandler = new IncomingHandler(this);

    private int itemLayoutResId;
    /**
     * getView reads exactly four ids, in this order: title, artist, duration and artwork.
     */
    private int[] viewIds;

    private Filter filter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            LogHelper.verbose("start performFiltering: " + constraint);
            // The query is kept so that addSong can apply the same filter to songs that arrive
            // later. It is copied, since the constraint may be the filter field's live text, and a
            // null constraint is kept as the empty query.
            filterQuery = constraint == null ? "" : constraint.toString();
            FilterResults results = new FilterResults();
            int count;
            List<SongData> values;
            // A null query and an empty query both keep every song.
            if (constraint == null || constraint.length() == 0) {
                count = songs.size();
                // With no query, the result is a copy of all songs: sharing the songs list would
                // make addSong put each new song into it twice.
                values = new ArrayList<>(songs);
            } else {
                values = new ArrayList<>();
                // A snapshot is searched, since addSong may add to songs on the main thread meanwhile.
                for (SongData song : songs.toArray(new SongData[0])) {
                    if (matchesFilter(song, constraint)) {
                        values.add(song);
                    }
                }
                count = values.size();
            }
            results.count = count;
            results.values = values;
            LogHelper.verbose("end performFiltering: " + constraint);
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            String logMsg;
            if (results.values != null && results.values instanceof List) {
                // The list built by performFiltering becomes the live list, so from here on the
                // adapter owns it and addSong appends to it.
                filteredSongs = (List<SongData>)results.values;
                if (filteredSongs != null) {
                    notifyDataSetChanged();
                    return;
                }
                logMsg = "filtered list is null.";
            } else {
                logMsg = "results.values is null or wrong type.";
            }
            LogHelper.warn(logMsg);
        }
    };
    /**
     * Empty at first, which matchesFilter treats as matching everything, so addSong lets every
     * song through until a query has been filtered.
     */
    private CharSequence filterQuery = new String();

    public SongListAdapter(Context context, int itemLayoutResId, int[] viewIds) {
        this.itemLayoutResId = itemLayoutResId;
        this.viewIds = viewIds;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Parses milliseconds and prints minutes and two-digit seconds; for example, "185000" gives
     * 3:05. Text that is not a number, or null, gives "-:--".
     */
    private String formatDuration(String strMillis) {
        long millis;
        try {
            millis = Long.parseLong(strMillis);
        } catch (NumberFormatException e) {
            return "-:--";
        }
        SimpleDateFormat ft = new SimpleDateFormat("m:ss", Locale.getDefault());
        // a duration, so the local time zone offset must not be applied
        ft.setTimeZone(TimeZone.getTimeZone("UTC"));
        return ft.format(new Date(millis));
    }

    public Handler getHandler() {
        return incomingHandler;
    }

    /**
     * Appends to both lists when the song matches the last filtered query, then redraws. This lets
     * new arrivals show up without running the filter again.
     */
    protected void addSong(SongData song) {
        songs.add(song);
        if (matchesFilter(song, filterQuery)) {
            filteredSongs.add(song);
        }
        notifyDataSetChanged();
    }

    /**
     * filterQuery is kept, so songs added after clearing are still matched against the current
     * query.
     */
    public void clear() {
        songs.clear();
        filteredSongs.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filteredSongs != null ? filteredSongs.size() : 0;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public Object getItem(int position) {
        return filteredSongs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id names a different song after the list is
        // filtered.
        return position;
    }

    /**
     * Does a case-insensitive substring match, in the default locale, against the title or artist
     * tag; for example, "bea" matches the artist "The Beatles". An empty query matches every song,
     * and a song with no tag never matches a non-empty query.
     */
    private static boolean matchesFilter(SongData song, CharSequence filter) {
        if (filter.length() == 0) {
            return true;
        }
        if (song != null && song.getMusicTag() != null && Locale.getDefault() != null) {
            String songNameMatch = song.getMusicTag().getValue("song.title");
            String artistMatch = song.getMusicTag().getValue("song.artist");
            if ((songNameMatch != null &&
                    songNameMatch.toLowerCase(Locale.getDefault())
                            .contains(filter.toString().toLowerCase(Locale.getDefault()))) ||
                    (artistMatch != null &&
                            artistMatch.toLowerCase(Locale.getDefault())
                                    .contains(filter.toString().toLowerCase(Locale.getDefault())))
                    ) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its four views are looked up once, then kept in a ViewHolder
        // tag, so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(itemLayoutResId, null);
            TextView titleView = (TextView) convertView.findViewById(viewIds[0]);
            TextView artistView = (TextView) convertView.findViewById(viewIds[1]);
            TextView durationView = (TextView) convertView.findViewById(viewIds[2]);
            ImageView artworkView = (ImageView) convertView.findViewById(viewIds[3]);
            holder = new ViewHolder();
            holder.titleView = titleView;
            holder.artistView = artistView;
            holder.durationView = durationView;
            holder.artworkView = artworkView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.titleView.setText(filteredSongs.get(position).getMusicTag().getValue("song.title"));
        holder.artistView.setText(filteredSongs.get(position).getMusicTag().getValue("song.artist"));
        holder.durationView.setText(formatDuration(filteredSongs.get(position).getMusicTag().getValue("song.duration")));
        // The album id is stored as the image view's tag before the image load is requested for
        // the same id.
        holder.artworkView.setTag(filteredSongs.get(position).getValue("album.id"));
        ImageLoader.INSTANCE.displayImage(filteredSongs.get(position).getValue("album.id"),
                holder.artworkView, 32, 32);

        return convertView;
    }

    /**
     * Holder of the views
     */
    private static class ViewHolder {
        public TextView titleView;
        public TextView artistView;
        public TextView durationView;
        public ImageView artworkView;
    }

    /**
     * The class is static and holds the adapter only weakly, so queued messages don't keep the
     * adapter alive.
     */
    static class IncomingHandler extends Handler {
        private WeakReference<SongListAdapter> adapterRef;

        IncomingHandler(SongListAdapter adapter) {
            adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null && msg.getData() != null) {
                // Each message carries one song, wrapped in a ParcelableSong under the key "song";
                // messages without it add nothing.
                ParcelableSong wrapper = msg.getData().getParcelable("song");
                if (wrapper != null) {
                    SongData song = wrapper.getSong();
                    // The adapter may be gone while its messages are still queued.
                    SongListAdapter adapter = adapterRef.get();
                    if (song != null && adapter != null) {
                        adapter.addSong(song);
                    }
                }
            }
            super.handleMessage(msg);
        }
    }
}
