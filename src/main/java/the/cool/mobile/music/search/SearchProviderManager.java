/*
 * Creates one process-wide instance on first use; getInstance is synchronized so that only one
 * instance is ever made. Reads and writes of searcher are not synchronized, and searcher is null
 * until setSearcher is called.
 */
package the.cool.mobile.music.search;

/**
 * Holds the AlbumSearcher chosen for the album search screen.
 */
public class SearchProviderManager {

	private static SearchProviderManager instance;

	private AlbumSearcher searcher;

	public static synchronized SearchProviderManager getInstance() {
		if (instance == null) {
			instance = new SearchProviderManager();
		}
		return instance;
	}

	public AlbumSearcher getSearcher() {
		return searcher;
	}

	public void setSearcher(AlbumSearcher searcher) {
		this.searcher = searcher;
	}
}
