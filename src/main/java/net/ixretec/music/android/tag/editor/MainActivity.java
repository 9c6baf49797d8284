/*
 * Hosts the app's home screen with two tabs, songs and files; TabPagerAdapter keeps a TabHost and
 * a ViewPager in step, so tapping a tab and swiping a page select the same position. onCreate
 * wires everything together: it starts the MusicApplication, gives it the item listener that opens
 * the tag editor for a chosen song or file, and builds the tabs. Permission checks wait until a
 * second PermissionCallback registers; results then go from permissionView through notifyObservers
 * to the callbacks. Analytics, the donate presenter and the toast logger are started and stopped
 * in matching lifecycle callbacks.
 */
package net.ixretec.music.android.tag.editor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;
import java.util.List;

import the.cool.mobile.android.utils.AnalyticsConfig;
import the.cool.mobile.android.utils.AnalyticsTracker;
import the.cool.mobile.android.utils.TrackerHolder;
import the.cool.mobile.logging.LogHelper;
import the.cool.mobile.music.tag.android.SongData;
import the.cool.mobile.music.tag.editor.android.PermissionRegistrar;
import the.cool.mobile.music.tag.editor.android.files.FileItem;
import the.cool.mobile.music.tag.editor.android.donate.DonateActivity;
import the.cool.mobile.music.tag.editor.android.donate.DonatePresenter;
import the.cool.mobile.music.tag.editor.android.permission.PermissionCallback;
import the.cool.mobile.music.tag.editor.android.permission.PermissionHelper.PermissionResult;
import the.cool.mobile.music.tag.editor.android.permission.PermissionView;
import the.cool.mobile.music.tag.editor.android.util.ActivityHelper;
import the.cool.mobile.music.tag.editor.android.util.ActivityLauncher;
import the.cool.mobile.music.tag.editor.android.util.ItemClickListener;
import the.cool.mobile.music.tag.editor.android.util.MediaStoreHelper;

public class MainActivity extends AppCompatActivity implements PermissionRegistrar {

  private TabHost tabHost;
  private ViewPager viewPager;
  private TabPagerAdapter pagerAdapter;
  private MusicApplication app;
  private DonatePresenter donateHelper;
  private PermissionView permissionView;

  /**
   * Handed to the application in onCreate; it turns a clicked list row into a SongData and opens
   * the tag editor with it. Rows that are neither SongData nor FileItem are ignored.
   */
  private ItemClickListener itemClickListener = new ItemClickListener() {
    @Override
    public void onItemClick(
        ListView listView,
        View view,
        int position,
        long id) {
      Object object = listView.getItemAtPosition(position);
      if (object instanceof SongData) {
        SongData songData = (SongData) object;
        LogHelper.debug("filename=" + songData.getValue("file.name"));
        ActivityLauncher.openTagEditor(app, songData);
      } else if (object instanceof FileItem) {
        FileItem item = (FileItem) object;
        LogHelper.debug("filename=" + item.getName());
        // A file row carries no tag data yet, so a new SongData is built that holds only the
        // absolute path, under the same "file.name" key that is logged for song rows.
        SongData songData = new SongData();
        songData.setValue("file.name", item.getFile().getAbsolutePath());
        ActivityLauncher.openTagEditor(app, songData);
      }
    }
  };

  /**
   * Analytics settings for this screen: debug off, a constant tracking id and the screen name
   * "MainActivity". The TrackerHolder passed to setTrackerHolder is kept so getTrackerHolder can
   * return it later.
   */
  private AnalyticsConfig trackerListener = new AnalyticsConfig() {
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
      return "MainActivity";
    }

    @Override
    public Context getContext() {
      return MainActivity.this;
    }

    @Override
    public TrackerHolder getTrackerHolder() {
      return trackerHolder;
    }
  };

  /**
   * Callbacks registered through registerPermissionCallback receive the permission results.
   */
  private List<PermissionCallback> observers = new ArrayList<>();

  //-------------------------------------------------------------------------

  private void openDonate() {
    ActivityLauncher.startActivityByClass(this, DonateActivity.class);
  }

  private void notifyObservers(PermissionResult result) {
    // Requested results are held back; the final outcome arrives later through
    // onRequestPermissionsResult, which calls this method again.
    if (result != PermissionResult.Requested &&
        observers != null) {
      for (PermissionCallback callback : observers) {
        callback.onPermissionResult(result);
      }
    }
  }

  private void showAboutDialog() {
    AboutDialogFragment dialogFragment = new AboutDialogFragment();
    dialogFragment.show(getSupportFragmentManager(), "fragment_about_dialog");
  }

  //-------------------------------------------------------------------------

  @Override
  public void registerPermissionCallback(PermissionCallback callback) {
    observers.add(callback);
    // The check runs only when the list holds exactly two callbacks, so it happens once. The first
    // registration (size 1) does nothing. The second creates the view and runs the check. A third
    // neither checks again nor receives the earlier result.
    if(observers.size() == 2) {
      // permissionView stays null until this point, and onRequestPermissionsResult dereferences
      // it.
      permissionView = new PermissionView(
          this.getWindow().getDecorView(), this, null);
      // Both callbacks registered so far receive this result, unless it is Requested.
      notifyObservers(permissionView.checkPermission());
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only logs; the settings screen is started with request code 1, but nothing here acts on its
    // result.
    LogHelper.info("Main: onActivityResult");
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Set before the rest of the setup, so errors logged during it toast on this screen; onDestroy
    // clears it.
    ActivityHelper.setToastLogger(this);

    // app stays null when the application is some other class; onDestroy checks for that before it
    // calls stop.
    if (getApplication() instanceof MusicApplication) {
      app = (MusicApplication) getApplication();
      LogHelper.debug("application start");
      app.start();
    }

    // The layout must be set before the findViewById calls below, or those lookups return null.
    setContentView(R.layout.activity_main);

    AnalyticsTracker.startSession(trackerListener);

    tabHost = (TabHost) findViewById(android.R.id.tabhost);
    // A TabHost found through findViewById needs setup() before tabs can be added to it.
    tabHost.setup();

    // The application keeps this listener so other code can fetch it through getListener.
    app.setListener(itemClickListener);

    viewPager = (ViewPager) findViewById(R.id.pager);
    // The adapter's constructor binds it to both views, so it must exist before addTab is called.
    pagerAdapter = new TabPagerAdapter(this, tabHost, viewPager);

    // Tabs are added in order, so tag "song.list" is position 0 and tag "file.list" is position 1
    // in both the TabHost and the ViewPager.
    pagerAdapter.addTab(
        tabHost.newTabSpec("song.list")
            .setIndicator(
                getResources().getString(R.string.songs),
                getResources().getDrawable(R.drawable.ic_action_track_holo_light)),
        SongListFragment.class, null);
    pagerAdapter.addTab(
        tabHost.newTabSpec("file.list")
            .setIndicator(
                getResources().getString(R.string.files),
                getResources().getDrawable(R.drawable.ic_action_folder_holo_light)),
        FileListFragment.class, null);
    // When the activity is re-created, the tab is restored from the tag stored under "tab"; a
    // fresh start stays on position 0, the songs tab.
    if (savedInstanceState != null) {
      tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
    }

    // Created last; onPause, onResume and onDestroy all call into it.
    donateHelper = DonatePresenter.create(this);
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    super.onCreateOptionsMenu(menu);

    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.activity_main, menu);

    // Returning true makes the inflated menu appear.
    return true;
  }

  @Override
  protected void onDestroy() {
    // The presenter and the application are shut down first; then the toast logger is cleared, and
    // super.onDestroy runs last.
    donateHelper.onDestroy();

    if (app != null) {
      app.stop();
    }
    ActivityHelper.clearToastLogger(this);

    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    // Each case ends in break rather than returning true, so the method always returns the
    // superclass result, even for items it has handled.
    switch (item.getItemId()) {
      case R.id.menu_about:
        showAboutDialog();
        break;

      case R.id.menu_donate:
        openDonate();
        break;

      case R.id.menu_privacy_policy:
        startActivity(
            new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://sites.example/privacy-policy")
            ));
        break;

      case R.id.menu_rescan_media: {
        MediaStoreHelper.triggerMediaScan(this);
      }
      break;

      case R.id.menu_settings:
        // Request code 1 comes back to onActivityResult, which only logs it.
        startActivityForResult(
            new Intent(this, TagEditorPreferenceActivity.class),
            1);
        break;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    donateHelper.onPause();
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode,
      @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    // Relies on permissionView having been created in registerPermissionCallback.
    notifyObservers(
        permissionView.onRequestPermissionsResult(requestCode, permissions, grantResults));
  }

  @Override
  protected void onResume() {
    super.onResume();
    // A screen of this app that closes clears only its own logger, so errors toast here again.
    ActivityHelper.setToastLogger(this);

    donateHelper.onResume();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Paired with stopTracking in onStop, so tracking runs only while the screen is visible.
    AnalyticsTracker.resumeTracking(trackerListener);
  }

  @Override
  protected void onStop() {
    super.onStop();
    AnalyticsTracker.stopTracking(trackerListener);
  }

  /**
   * Drives both the TabHost and the ViewPager from one list of TabInfo, in which the list index,
   * the tab index and the page position are the same number. A tab change moves the pager through
   * onTabChanged, and a swipe moves the tab through onPageSelected.
   */
  public static class TabPagerAdapter extends FragmentPagerAdapter
      implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {
    private final Context context;
    private final TabHost tabHost;
    private final ViewPager viewPager;
    private final ArrayList<TabInfo> tabs = new ArrayList<>();

    /**
     * Stores what getItem needs to build a tab's page: the fragment class and its arguments, plus
     * the tab tag.
     */
    static final class TabInfo {
      private final String tag;
      private final Class<?> clazz;
      private final Bundle args;

      TabInfo(String tag, Class<?> clazz, Bundle args) {
        this.tag = tag;
        this.clazz = clazz;
        this.args = args;
      }
    }

    /**
     * TabHost requires content for every tab, but the pages are shown by the ViewPager, so each
     * tab gets an empty view with a minimum size of zero.
     */
    static class DummyTabContentFactory implements TabHost.TabContentFactory {
      private final Context context;

      public DummyTabContentFactory(final Context context) {
        this.context = context;
      }

      @Override
      public View createTabContent(final String tag) {
        View view = new View(context);
        view.setMinimumWidth(0);
        view.setMinimumHeight(0);
        return view;
      }
    }

    public TabPagerAdapter(
        final FragmentActivity activity,
        final TabHost tabHost,
        final ViewPager viewPager) {
      super(activity.getSupportFragmentManager());

      this.context = activity;
      this.tabHost = tabHost;
      this.viewPager = viewPager;

      // Registering as listener on both views is what keeps tab and page in sync; nothing else in
      // this class links them.
      this.tabHost.setOnTabChangedListener(this);

      this.viewPager.setAdapter(this);
      this.viewPager.setOnPageChangeListener(this);
    }

    public void addTab(
        TabHost.TabSpec tabSpec,
        Class<?> clazz,
        Bundle args) {
      // The spec's content is replaced by the empty-view factory, overriding any content already
      // set on it.
      tabSpec.setContent(new DummyTabContentFactory(context));

      String tag = tabSpec.getTag();
      TabInfo tabInfo = new TabInfo(tag, clazz, args);
      // The TabInfo is appended before tabHost.addTab, so the list and the tab widget grow in the
      // same order.
      tabs.add(tabInfo);
      tabHost.addTab(tabSpec);

      // Tells the ViewPager that getCount has changed, so the new page becomes reachable.
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return tabs.size();
    }

    @Override
    public Fragment getItem(final int position) {
      // FragmentPagerAdapter calls this only when it has no fragment for the position yet; a new
      // instance is built from the class name with the tab's args, which are null for both tabs
      // here.
      TabInfo tabInfo = tabs.get(position);
      return Fragment.instantiate(context, tabInfo.clazz.getName(), tabInfo.args);
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
    }

    @Override
    public void onPageScrolled(
        final int position,
        final float positionOffset,
        final int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(final int position) {
      TabWidget tabWidget = tabHost.getTabWidget();
      // Descendant focus is blocked while the tab changes, so the tab widget does not take focus
      // from the pager; the earlier setting is restored right after.
      int oldFocusability = tabWidget.getDescendantFocusability();
      tabWidget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
      // setCurrentTab fires onTabChanged, which asks the pager for the page already showing.
      tabHost.setCurrentTab(position);
      tabWidget.setDescendantFocusability(oldFocusability);
    }

    @Override
    public void onTabChanged(final String tabId) {
      // Reads the position from the TabHost instead of using tabId, since positions and list
      // indexes match.
      int position = tabHost.getCurrentTab();
      viewPager.setCurrentItem(position);
    }
  }
}
