/*
 * Contract for finding albums by artist and resolving an album's cover URL.
 */
package the.cool.mobile.music.search;

import java.util.List;

public interface AlbumSearcher {

	public String getCoverUrl(AlbumInfo album);

	public List<AlbumInfo> searchAlbums(String artist) throws SearchException;

}
