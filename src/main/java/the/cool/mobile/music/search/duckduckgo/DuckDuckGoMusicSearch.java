/*
 * Finds album covers by running a general image search through DuckDuckGoImageSearchService and
 * turning each image hit into an AlbumInfo. searchAlbums prefixes the query, runs one search with
 * no extra options, hands the result to addImages and returns the filled list. getCoverUrl gives
 * back the artwork URL that addImages stored, so a cover needs no further lookup.
 */
package the.cool.mobile.music.search.duckduckgo;

import java.util.ArrayList;
import java.util.List;

import the.cool.mobile.image.search.api.IImageSearchService;
import the.cool.mobile.image.search.api.ImageProperties;
import the.cool.mobile.image.search.api.ImageSearchResult;
import the.cool.mobile.image.search.api.ImageSearchServiceException;
import the.cool.mobile.image.search.duckduckgo.DuckDuckGoImageSearchService;
import the.cool.mobile.music.search.AlbumInfo;
import the.cool.mobile.music.search.AlbumSearcher;
import the.cool.mobile.music.search.SearchException;

public class DuckDuckGoMusicSearch implements AlbumSearcher {

    /**
     * Appends one AlbumInfo per image, in result order. A result with no image list leaves albums
     * unchanged, so the caller gets an empty list rather than null.
     */
    private void addImages(ImageSearchResult result, List<AlbumInfo> albums) {
        if (result.getImages() != null) {
            for (ImageProperties image : result.getImages()) {
                AlbumInfo album = new AlbumInfo();
                album.setTitle(image.getString(DuckDuckGoImageSearchService.ImageExtraProperty.Title));
                album.setArtworkUrl(image.getString(DuckDuckGoImageSearchService.ImageExtraProperty.Image));
                // The thumbnail URL goes into the info field, while the full image URL serves as
                // the artwork.
                album.setInfo(image.getString(DuckDuckGoImageSearchService.ImageExtraProperty.Thumbnail));

                album.setWidth(image.width);
                album.setHeight(image.height);

                albums.add(album);
            }
        }
    }


    @Override
    public String getCoverUrl(AlbumInfo album) {
        return album.getArtworkUrl();
    }

    @Override
    public List<AlbumInfo> searchAlbums(String query) throws SearchException  {
            List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
            IImageSearchService service = new DuckDuckGoImageSearchService();

            try {
                // The prefix steers the image search toward covers. For example, "abbey road" is
                // sent as "music+album+cover+abbey+road", encoded by the image search.
                String prefixedQuery = "music album cover " + query;

                ImageSearchResult result = service.search(prefixedQuery, null);
                addImages(result, albums);

            } catch (ImageSearchServiceException e) {
                // Image search failures reach callers as SearchException, with the original
                // exception as the cause.
                throw new SearchException(e);
            }

        return albums;
    }
}
