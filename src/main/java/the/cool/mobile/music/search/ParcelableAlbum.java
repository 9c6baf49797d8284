/*
 * Wraps an AlbumInfo so it can travel in a Bundle, where AlbumListAdapter's handler expects it
 * under the "album" key. Only the title, artist and artwork URL are written, so a rebuilt album
 * has width and height 0 and no info.
 */
package the.cool.mobile.music.search;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableAlbum implements Parcelable {

	private AlbumInfo album;

	public static final Creator<ParcelableAlbum> CREATOR = new Creator<ParcelableAlbum>() {

		@Override
		public ParcelableAlbum[] newArray(int size) {
			return new ParcelableAlbum[size];
		}

		@Override
		public ParcelableAlbum createFromParcel(Parcel in) {
			// Reads must follow the order of the writes in writeToParcel: title, artist, then
			// artwork URL.
			AlbumInfo album = new AlbumInfo();
			album.setTitle(in.readString());
			album.setArtist(in.readString());
			album.setArtworkUrl(in.readString());

			return new ParcelableAlbum(album);
		}

	};

	public ParcelableAlbum(AlbumInfo album) {
		this.album = album;
	}

	public final AlbumInfo getAlbum() {
		return this.album;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(album.getTitle());
		dest.writeString(album.getArtist());
		dest.writeString(album.getArtworkUrl());
	}

}
