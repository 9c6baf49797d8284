/*
 * Lets the user search for albums by keyword and pick one, returning its artwork to the calling
 * screen. onCreate reads an optional keyword and search engine from the intent, selects that
 * engine in the shared SearchProviderManager, prepares the result adapter and runs a first search.
 * Each search passes the keyword to a SearchArtworkTask that fills the adapter. Tapping a result
 * whose artwork URL is a valid http or https address resolves its cover URL and finishes with
 * result code 11 and a ParcelableAlbum extra.
 */
package net.ixretec.music.android.tag.editor;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ResourceBundle;

import the.cool.mobile.android.utils.AnalyticsConfig;
import the.cool.mobile.android.utils.AnalyticsTracker;
import the.cool.mobile.android.utils.TrackerHolder;
import the.cool.mobile.android.utils.ViewUtils;
import the.cool.mobile.logging.LogHelper;
import the.cool.mobile.music.search.AlbumInfo;
import the.cool.mobile.music.search.AlbumListAdapter;
import the.cool.mobile.music.search.AlbumSearcher;
import the.cool.mobile.music.search.ParcelableAlbum;
import the.cool.mobile.music.search.SearchProviderManager;
import the.cool.mobile.music.search.duckduckgo.DuckDuckGoMusicSearch;
import the.cool.mobile.music.search.lastfm.LastFmMusicSearch;
import the.cool.mobile.music.tag.editor.android.image.DefaultBitmapFetcher;
import the.cool.mobile.music.tag.editor.android.image.ImageLoader;
import the.cool.mobile.music.tag.editor.android.donate.DonatePresenter;
import the.cool.mobile.music.tag.editor.android.tasks.SearchArtworkTask;
import the.cool.mobile.music.tag.editor.android.util.ActivityHelper;
import the.cool.mobile.web.UrlChecker;
import the.cool.mobile.web.WebDownloaderRegistry;
import the.cool.mobile.web.WebException;

public class SearchAlbumActivity extends ListActivity {

  private EditText keywordInput;
  private AlbumListAdapter adapter;
  private Button backButton;
  private Button searchButton;
  private DonatePresenter donateHelper;

  /**
   * Shared by both buttons and dispatching on the view id: back closes the screen, and search
   * starts a search.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(final View view) {
      switch (view.getId()) {
        case R.id.button_back:
          finish();
          break;
        case R.id.button_search:
          search();
          break;
      }
    }
  };

  private TextView.OnEditorActionListener editorListener =
      new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(
            final TextView v,
            final int actionId,
            final KeyEvent event) {
          // Only the keyboard's search action is consumed; returning false for every other action
          // leaves its default handling in place.
          switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
              search();
              return true;
          }
          return false;
        }
      };

  /**
   * Analytics settings identical to MainActivity's apart from the screen name; the holder passed
   * in is kept for getTrackerHolder.
   */
  private AnalyticsConfig tracker = new AnalyticsConfig() {
    private TrackerHolder trackerHolder;

    @Override
    public void setTrackerHolder(TrackerHolder trackerHolder) {
      this.trackerHolder = trackerHolder;
    }

    @Override
    public boolean isDebug() {
      return false;
    }

    @Override
    public String getTrackingId() {
      return "UA-00000000-0";
    }

    @Override
    public String getScreenName() {
      return "SearchAlbumActivity";
    }

    @Override
    public Context getContext() {
      return SearchAlbumActivity.this;
    }

    @Override
    public TrackerHolder getTrackerHolder() {
      return trackerHolder;
    }
  };

  //-------------------------------------------------------------------------

  private void search() {
    // An empty keyword does nothing, which also covers the automatic search in onCreate when no
    // keyword was passed.
    if (keywordInput.getText().toString().length() > 0) {
      ViewUtils.hideKeyboard(this, keywordInput);

      String keyword = keywordInput.getText().toString();

      if (tracker != null) {
        // Records the keyword as a search event before the request starts.
        AnalyticsTracker.sendEvent(tracker, "search", "searchAlbum", keyword, 0L);
      } else {
        LogHelper.warn("tracker is null.");
      }

      // The task gets the adapter created in setupResultList, so search must not run before that
      // method has.
      SearchArtworkTask task = new SearchArtworkTask(this, adapter);
      task.execute(keyword);
    }
  }

  /**
   * Chooses the searcher that all later searches and onListItemClick use. Only two ids are known;
   * on success the method returns early, and otherwise the single error message is logged. If no
   * engine id is passed at all, whatever searcher the singleton already holds stays in use.
   */
  private void runSearchEngine(String searchEngine) {
    SearchProviderManager manager = SearchProviderManager.getInstance();
    String error = null;
    if (searchEngine.equals("lastfm.album.search")) {
      // The Last.fm key is read from the "lastfm" resource bundle under "app.key".
      ResourceBundle bundle = ResourceBundle.getBundle("lastfm");
      String apiKey = bundle.getString("app.key");
      try {
        manager.setSearcher(new LastFmMusicSearch(
            WebDownloaderRegistry.getInstance().getDownloader(),
            apiKey));
        return;
      } catch (WebException ex) {
        // A WebException while building the searcher leaves the previous searcher in place and is
        // logged below.
        error = ex.getMessage();
      }
    } else if (searchEngine.equals("duckduckgo.image.search")) {
      manager.setSearcher(new DuckDuckGoMusicSearch());
      return;
    } else {
      error = "No search engine found. searchEngine=" + searchEngine;
    }
    LogHelper.error(error);
  }

  private void setupResultList() {
    // Fast scroll adds a drag handle for long result lists.
    getListView().setFastScrollEnabled(true);
    adapter = new AlbumListAdapter(this, R.layout.search_album_item);
    setListAdapter(adapter);
  }

  //-------------------------------------------------------------------------

  @Override
  protected void onCreate(final Bundle savedData) {
    super.onCreate(savedData);
    setContentView(R.layout.search_album);

    // Set before the application start below, so errors it logs can toast on this screen; cleared
    // in onDestroy.
    ActivityHelper.setToastLogger(this);

    // Android may restore the app on this screen in a fresh process, where MainActivity never ran start().
    ((MusicApplication) getApplication()).start();

    AnalyticsTracker.startSession(tracker);

    ViewUtils.forceKeyboardHidden(this);

    keywordInput = (EditText) findViewById(R.id.edittext_keyword);
    keywordInput.setOnEditorActionListener(editorListener);
    backButton = (Button) findViewById(R.id.button_back);
    backButton.setOnClickListener(clickListener);
    searchButton = (Button) findViewById(R.id.button_search);
    searchButton.setOnClickListener(clickListener);

    // Both extras are optional; a keyword is put into the input so the search at the end of
    // onCreate runs it right away.
    Intent intent = getIntent();
    if (intent != null && intent.getExtras() != null) {
      Bundle extras = intent.getExtras();
      if (extras.containsKey("keyword")) {
        keywordInput.setText(intent.getExtras().getString("keyword"));
      }
      if (extras.containsKey("search.engine")) {
        runSearchEngine(extras.getString("search.engine"));
      }
    }

    // Must come before search() below, which passes adapter to the task.
    setupResultList();

    donateHelper = DonatePresenter.create(this);

    // Searches immediately with any keyword taken from the intent; with an empty input nothing
    // happens.
    search();
  }

  @Override
  protected void onDestroy() {
    donateHelper.onDestroy();
    ActivityHelper.clearToastLogger(this);
    super.onDestroy();
  }

  @Override
  protected void onListItemClick(
      final ListView listView,
      final View v,
      final int position,
      final long id) {
    // Only AlbumInfo rows are handled; any other row goes straight to the superclass.
    Object object = getListAdapter().getItem(position);
    if (object instanceof AlbumInfo) {
      AlbumSearcher searcher = SearchProviderManager.getInstance().getSearcher();
      AlbumInfo albumInfo = (AlbumInfo) object;
      LogHelper.debug("url=" + albumInfo.getArtworkUrl());
      if (UrlChecker.isValidUrl(albumInfo.getArtworkUrl()) == false ||
          (albumInfo.getArtworkUrl().startsWith("http://") == false &&
              albumInfo.getArtworkUrl().startsWith("https://") == false)) {
        Toast.makeText(
            this,
            getString(R.string.msg_album_art_is_not_available),
            Toast.LENGTH_SHORT)
            .show();
        return;
      } else {
        // The current searcher turns the album into a cover URL; null means it could not, and the
        // screen stays open.
        String coverUrl = searcher.getCoverUrl(albumInfo);
        if (coverUrl == null) {
          LogHelper.error("Error in updating arkwork url");
        } else {
          albumInfo.setArtworkUrl(coverUrl);
          Intent intent = new Intent();
          intent.putExtra("album", new ParcelableAlbum(albumInfo));
          // The caller receives result code 11 with the "album" extra; finish hands it back.
          setResult(11, intent);
          finish();
        }
      }
    }
    super.onListItemClick(listView, v, position, id);
  }

  @Override
  protected void onPause() {
    donateHelper.onPause();
    super.onPause();
  }

  @Override
  protected void onResume() {
    // ImageLoader.INSTANCE is shared, so the fetcher and placeholder are set again on every
    // resume; the result list then uses this screen's unknown-album image, whatever was set
    // before.
    ImageLoader.INSTANCE.setFetcher(
        new DefaultBitmapFetcher(this, R.drawable.albumart_mp_unknown));
    ImageLoader.INSTANCE.setPlaceholder(
        BitmapFactory.decodeResource(getResources(), R.drawable.albumart_mp_unknown));

    super.onResume();

    donateHelper.onResume();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Paired with stopTracking in onStop.
    AnalyticsTracker.resumeTracking(tracker);
  }

  @Override
  protected void onStop() {
    super.onStop();
    AnalyticsTracker.stopTracking(tracker);
  }
}
