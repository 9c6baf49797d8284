/*
 * Lists songs in a ListView backed by a SongListAdapter and narrows them with a text filter. Songs
 * load through SongLoadTask, started when the storage permission is granted and again when a media
 * scan finishes or a tag-changed broadcast arrives. The task's start and end reach the handler.
 * Before such a reload the receiver stores the scroll position, and the handler restores it once
 * loading ends, so the user stays at the same place. Views, adapter and receivers are set up in
 * onActivityCreated, the receiver is removed in onDestroyView, and each resume points the shared
 * image loader at this activity.
 */
package net.ixretec.music.android.tag.editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import the.cool.mobile.android.utils.AnalyticsConfig;
import the.cool.mobile.android.utils.AnalyticsTracker;
import the.cool.mobile.android.utils.TrackerHolder;
import the.cool.mobile.logging.LogHelper;
import the.cool.mobile.music.tag.editor.android.PermissionRegistrar;
import the.cool.mobile.music.tag.editor.android.image.ImageLoader;
import the.cool.mobile.music.tag.editor.android.permission.PermissionCallback;
import the.cool.mobile.music.tag.editor.android.permission.PermissionHelper;
import the.cool.mobile.music.tag.editor.android.songs.AlbumArtLoader;
import the.cool.mobile.music.tag.editor.android.songs.SongListAdapter;
import the.cool.mobile.music.tag.editor.android.songs.SongLoadTask;
import the.cool.mobile.music.tag.editor.android.util.ItemClickListener;

/**
 * A Fragment that lists the songs and lets the user filter them.
 *
 */
public class SongListFragment extends Fragment implements PermissionCallback {

	private MusicApplication application;
	private ListView songList;
	private SongListAdapter adapter;
	private EditText filterField;
	private ItemClickListener clickHandler;
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Clearing on start means the list is empty while the new load runs.
			case -1: // loading started
				adapter.clear();
				setLoadingState(true);
				break;
			case 0: // loading finished
				setLoadingState(false);
				// -1 marks that no position was saved, so loads after a permission grant do not
				// move the list. The values are reset afterwards so a later load does not jump
				// back.
				if (savedPosition != -1) {
					songList.setSelectionFromTop(savedPosition, savedOffset);
					savedPosition = -1;
					savedOffset = -1;
				}
				break;
			}
			return false;
		}
	});
	protected int savedPosition = -1;
	protected int savedOffset = -1;
	private BroadcastReceiver scanReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogHelper.debug("onReceive");
			Toast.makeText(application,
					getString(R.string.msg_media_scan_is_finished),
					Toast.LENGTH_LONG).show();
			savedPosition = songList.getFirstVisiblePosition();
			View v = songList.getChildAt(0);
			// Stores the first visible row and how far its top sits from the list's top. For
			// example, row 12 scrolled 30 pixels past the top gives 12 and -30, and
			// setSelectionFromTop(12, -30) puts it back the same way after the reload.
			savedOffset = (v == null) ? 0 : v.getTop();
			reloadSongs();
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			LogHelper.debug("onItemClick: listItemClickHandler="
					+ clickHandler);
			if (clickHandler != null) {
				// The listener is the application-wide one taken in onActivityCreated; without it,
				// taps are only logged.
				clickHandler.onItemClick((ListView) parent, view, position, id);
			}
		}
	};
	/**
	 * Gives the analytics helper a fixed tracking id, this screen's name and the host activity as
	 * context, and keeps the holder it is handed.
	 */
	private AnalyticsConfig analyticsTracker = new AnalyticsConfig() {

		private TrackerHolder trackerHolder;

		@Override
		public void setTrackerHolder(TrackerHolder holder) {
			trackerHolder = holder;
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
			return "SongListFragment";
		}

		@Override
		public Context getContext() {
			return getActivity();
		}

		@Override
		public TrackerHolder getTrackerHolder() {
			return trackerHolder;
		}
	};

	/**
	 * Reload all the songs. Used only when a song is modified or external MP3
	 * file is added to the SD card.
	 */
	private void reloadSongs() {
		// The handler passed here is the one whose -1 and 0 cases clear the list and restore the
		// scroll position.
		new SongLoadTask(getActivity(), handler).execute(adapter);
	}

	/**
	 * Enables fast scroll and the item click listener.
	 */
	private void setupList() {
		songList.setFastScrollEnabled(true);
		songList.setOnItemClickListener(itemClickListener);
	}

	private void registerReceivers() {
		// register a scan finished event handler
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_MEDIA_SCANNER_FINISHED);
		// The scan-finished broadcast carries a file URI as its data, and an intent with data only
		// matches a filter that lists its scheme, so without this line the receiver would not fire
		// for it.
		intentFilter.addDataScheme("file");
		getActivity().registerReceiver(scanReceiver, intentFilter);
		// The same receiver gets a second filter for tag changes; the single unregister call in
		// onDestroyView removes both.
		getActivity().registerReceiver(
				scanReceiver,
				new IntentFilter("com.thecoolmobile.music.tag.editor.TAG_INFO_CHANGED"));
	}

	private void onStorageGranted() {
		reloadSongs();
	}

	/**
	 * Filter the song list with the given key words.
	 * 
	 * @param filter
	 *            the filter text
	 */
	protected void filterSongs(CharSequence filter) {
		if (adapter != null) {
			LogHelper.verbose("do filter:" + filter);
			// Filtering runs through the adapter's Filter, which works off the UI thread and
			// publishes results back to the list. While the adapter is still null, before
			// onActivityCreated, the text is ignored.
			adapter.getFilter().filter(filter);
		}
	}

	/**
	 * Reloads the songs once the storage permission is granted.
	 */
	@Override
	public void onPermissionResult(PermissionHelper.PermissionResult result) {
		if (result == PermissionHelper.PermissionResult.Granted) {
			onStorageGranted();
		}
	}

	/**
	 * Empty hook, called with true when loading starts and false when it ends.
	 */
	protected void setLoadingState(boolean state) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogHelper.debug("onactivitycreated");
		application = (MusicApplication) getActivity().getApplication();
		LogHelper.debug("application=" + application);
		clickHandler = application.getListener();
		songList = (ListView) getActivity().findViewById(R.id.listViewSonglist);
		adapter = new SongListAdapter(
				getActivity(),
				R.layout.fragment_songlist_item,
				new int[] { R.id.textview_title, R.id.textview_artist,
						R.id.textViewDuration, R.id.imageview_artwork });
		songList.setAdapter(adapter);
		songList.setTextFilterEnabled(true);
		setupList();
		registerReceivers();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AnalyticsTracker.startSession(analyticsTracker);
		LogHelper.debug("oncreateview");
		View view = inflater
				.inflate(R.layout.fragment_songlist, container, false);
		filterField = (EditText) view.findViewById(R.id.editTextFilter);
		// Every keystroke refilters. The search key below filters again, hides the keyboard and
		// returns true to consume the action.
		filterField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				filterSongs(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		filterField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					filterSongs(filterField.getText());
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					return true;
				}
				return false;
			}
		});
		if (getActivity() instanceof PermissionRegistrar) {
			((PermissionRegistrar) getActivity())
					.registerPermissionCallback(this);
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		// Pairs with registerReceivers in onActivityCreated, so the receiver lives only as long as
		// this view.
		getActivity().unregisterReceiver(scanReceiver);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		// ImageLoader is a shared singleton. Every resume replaces its loader and default art with
		// ones built from this activity.
		Context activity = getActivity();
		// set up the cache's art loader and default art
		ImageLoader.INSTANCE
				.setFetcher(new AlbumArtLoader(activity,
						R.drawable.albumart_mp_unknown));
		// The placeholder is decoded from the same drawable the fetcher is given, and both are set
		// before super.onResume.
		ImageLoader.INSTANCE.setPlaceholder(BitmapFactory.decodeResource(
				activity.getResources(), R.drawable.albumart_mp_unknown));
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Tracking resumes on start and stops on stop, around the session begun in onCreateView.
		AnalyticsTracker.resumeTracking(analyticsTracker);
	}

	@Override
	public void onStop() {
		super.onStop();
		AnalyticsTracker.stopTracking(analyticsTracker);
	}
}
