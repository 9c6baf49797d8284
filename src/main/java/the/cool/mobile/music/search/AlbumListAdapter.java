/*
 * List adapter that shows AlbumInfo rows and is fed through an Android Handler. Other code posts
 * messages to getHandler(): code 0 empties the list, code 1 appends the album stored as the
 * "album" parcelable in the message bundle, and unknown codes carrying an Exception are logged.
 * getView builds the rows and caches an AlbumViewHolder on each recycled view. getCount and
 * getItem read the private albums list, so the view shows that list rather than ArrayAdapter's own
 * storage.
 */
package the.cool.mobile.music.search;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.ixretec.music.android.tag.editor.R;

import the.cool.mobile.logging.LogHelper;
import the.cool.mobile.music.tag.editor.android.image.ImageLoader;
import the.cool.mobile.music.tag.editor.android.tasks.HandlerProvider;
import the.cool.mobile.web.WebException;

public class AlbumListAdapter extends ArrayAdapter implements HandlerProvider {

	private LayoutInflater inflater;
	private Context context;
	private int layoutResId;
	private List<AlbumInfo> albums = new ArrayList<AlbumInfo>();

	/**
	 * This constructor takes no Looper, so messages run on the thread that creates the adapter,
	 * and that thread must have a Looper. All list changes therefore happen on that thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					albums.clear();
					notifyDataSetInvalidated();
					break;
				case 1:
					if (msg.getData() != null) {
						ParcelableAlbum parcelableAlbum = msg.getData().getParcelable("album");
						if (parcelableAlbum != null && parcelableAlbum.getAlbum() != null) {
							addAlbum(parcelableAlbum.getAlbum());
						}
					}
					break;
				// Codes 2 and 4 need no handling here
				case 2:
				case 4:
					break;
				default:
					if (msg.obj instanceof Exception) {
						String errorMessage = ((Exception) msg.obj).getMessage();
						LogHelper.debug(errorMessage);
						// Special handling for exceptions from web service
						if (errorMessage != null && errorMessage.indexOf(WebException.class.getName()) > -1) {
							errorMessage = context.getString(R.string.msg_network_error);
						}
						LogHelper.error(errorMessage);
					}
					break;
			}
			// Returning false also lets Handler.handleMessage run, and the base version of that
			// method does nothing.
			return false;
		}
	});

	public AlbumListAdapter(Context context, int layoutResId) {
		super(context, layoutResId);

		this.context = context;
		this.layoutResId = layoutResId;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private void bindText(View textView, String text) {
		TextView tv = (TextView) textView;
		if (tv != null) {
			tv.setText(text);

		}
	}

	@Override
	public final Handler getHandler() {
		return this.handler;
	}

	public final AlbumInfo getAlbum(int index) {
		return albums.get(index);
	}

	protected void addAlbum(AlbumInfo album) {
		albums.add(album);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int position) {
		return getAlbum(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		AlbumViewHolder holder;

		if (convertView == null) {
			// Inflating without a parent drops the layout root's layout parameters. The holder is
			// stored as the view's tag, so recycled rows skip findViewById.
			view = inflater.inflate(layoutResId, null);

			holder = new AlbumViewHolder();
			holder.titleView = (TextView) view.findViewById(R.id.textview_title);
			holder.artistView = (TextView) view.findViewById(R.id.textview_artist);
			holder.sizeView = (TextView) view.findViewById(R.id.textview_size);
			holder.artworkView = (ImageView) view.findViewById(R.id.imageview_artwork);

			view.setTag(holder);
		}
		else {
			view = convertView;
			holder = (AlbumViewHolder) view.getTag();
		}

		AlbumInfo album = albums.get(position);
		if (album != null) {
			bindText(holder.titleView, album.getTitle());
			bindText(holder.artistView, album.getArtist() != null ? album.getArtist() : "");
			// A width of 640 and a height of 480 show as 640x480, and unset sizes show as 0x0.
			bindText(holder.sizeView, String.format("%sx%s", album.getWidth(), album.getHeight()));

			// Load the artwork as a 64x64 thumbnail
			String coverUrl = album.getArtworkUrl();
			if (holder.artworkView != null && coverUrl != null) {
				ImageLoader.INSTANCE.displayImage(coverUrl, holder.artworkView, 64, 64);
			}
		}

		return view;
	}

}
