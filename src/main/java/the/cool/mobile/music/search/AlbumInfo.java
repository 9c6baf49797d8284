/*
 * Holds one album's title, artist, artwork URL, pixel size and info text. ParcelableAlbum carries
 * the title, artist and artwork URL between components, and AlbumListAdapter renders the values in
 * list rows.
 */
package the.cool.mobile.music.search;

public class AlbumInfo {

	private String title;
	private String artist;
	private int height;
	private int width;

	private String artworkUrl;
	/**
	 * It is written through setInfo but never read in this class, hence the warning suppression.
	 */
	@SuppressWarnings("unused")
	private String info;

	public String getArtist() {
		return artist;
	}

	public int getHeight() {
		return height;
	}

	public String getTitle() {
		return title;
	}

	public int getWidth() {
		return width;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getArtworkUrl() {
		return artworkUrl;
	}

	public void setArtworkUrl(String artworkUrl) {
		this.artworkUrl = artworkUrl;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setWidth(int width) {
		this.width = width;
	}

}
