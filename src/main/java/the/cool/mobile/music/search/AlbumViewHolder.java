/*
 * Caches a row's child views so that AlbumListAdapter.getView looks them up only once.
 */
package the.cool.mobile.music.search;

import android.widget.ImageView;
import android.widget.TextView;

public class AlbumViewHolder {

	public TextView titleView;
	public TextView artistView;
	public TextView sizeView;
	public ImageView artworkView;
}
