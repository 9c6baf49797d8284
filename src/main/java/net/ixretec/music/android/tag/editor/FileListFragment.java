/*
 * Shows a browsable list of files and folders, starting at external storage once the storage
 * permission is granted. navigateTo drives everything: it shows the target path in a text view,
 * cancels any running ListFilesTask and starts a new one. That task reports back through the
 * handler, which fills and refreshes the list adapter. The loading flag, the folder text view and
 * the adapter are shared by navigation, the handler and the buttons, and the folder text view also
 * serves as the current-folder state for the up and refresh buttons. Folder taps navigate within
 * the list, while file taps go to the application's item click listener.
 */
package net.ixretec.music.android.tag.editor;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import the.cool.mobile.android.utils.AnalyticsConfig;
import the.cool.mobile.android.utils.AnalyticsTracker;
import the.cool.mobile.android.utils.TrackerHolder;
import the.cool.mobile.logging.LogHelper;
import the.cool.mobile.music.tag.editor.android.PermissionRegistrar;
import the.cool.mobile.music.tag.editor.android.files.FileItem;
import the.cool.mobile.music.tag.editor.android.files.FileListAdapter;
import the.cool.mobile.music.tag.editor.android.files.ListFilesTask;
import the.cool.mobile.music.tag.editor.android.permission.PermissionCallback;
import the.cool.mobile.music.tag.editor.android.permission.PermissionHelper;
import the.cool.mobile.music.tag.editor.android.util.ItemClickListener;

public class FileListFragment extends ListFragment implements
		PermissionCallback {

	private MusicApplication application;
	private ItemClickListener itemClickHandler;
	/**
	 * Only the most recent task is kept; an older one is cancelled before being replaced.
	 */
	private ListFilesTask loadTask;
	private TextView currentFolderView;

	/**
	 * Messages from ListFilesTask: 0 means started, 1 finished, 2 one entry found with its path
	 * under "path.name", and 3 canceled.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			String msgText;
			switch (msg.what) {
			case 0: // loading started
				((FileListAdapter) getListAdapter()).clear();
				LogHelper.debug("started");
				setLoadingState(true);
				return false;
			case 1: // loading finished
				msgText = "finished";
				setLoadingState(false);
				FileListAdapter adapter = (FileListAdapter) getListAdapter();
				// An empty folder still gets a single .. entry, so the list is never blank.
				if (adapter.getCount() == 0) {
					adapter.addItem(new FileItem(new File("..")));
				}
				((FileListAdapter) getListAdapter()).notifyDataSetInvalidated();
				// Only the finished message clears the flag; a canceled message leaves it as it
				// is.
				loading = false;
				break;
			case 3: // loading canceled
				msgText = "canceled";
				break;
			case 2: // a file was found
				((FileListAdapter) getListAdapter()).addItem(new FileItem(new File(
						msg.getData().getString("path.name"))));
				((FileListAdapter) getListAdapter()).notifyDataSetChanged();
				return false;
			default:
				return false;
			}
			LogHelper.debug(msgText);
			return false;
		}
	});
	// true while a load task is running
	private boolean loading = false;
	private int[] navButtonIds = { R.id.imageButtonUpFolder,
			R.id.imageButtonRefresh, R.id.imageButtonHome, };
	private View.OnClickListener navClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			File targetFolder;
			switch (view.getId()) {
			case R.id.imageButtonUpFolder:
				// A name of .. is a marker that navigateTo resolves against the shown folder, not
				// a real path.
				targetFolder = new File("..");
				break;
			case R.id.imageButtonHome:
				goHome();
				return;
			case R.id.imageButtonRefresh:
				// Refresh reloads whatever path the folder text view currently shows.
				targetFolder = new File(currentFolderView.getText().toString());
				break;
			default:
				return;
			}
			navigateTo(targetFolder);
		}
	};
	/**
	 * Supplies the analytics session started in onCreateView with a fixed tracking id, this
	 * screen's name and the host activity as context, and keeps whatever holder it is handed.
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
			return "FileListFragment";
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
	 * Shows the target path, then starts a ListFilesTask that fills the list adapter. A running
	 * task is cancelled and the list cleared first, so the old folder's rows are dropped.
	 */
	private void navigateTo(File targetFolder) {
		// The up button ends up here with a .. marker. For example, with /sdcard/Music shown the
		// target becomes /sdcard; at the filesystem root there is no parent, so nothing changes.
		if (targetFolder.getName().equals("..")) {
			targetFolder = new File(currentFolderView.getText().toString())
					.getParentFile();
			if (targetFolder == null) {
				// root folder
				return;
			}
		}
		currentFolderView.setText(targetFolder.getAbsolutePath());
		if (loading) {
			LogHelper.debug("task is running");
			loadTask.cancel(true);
			loadTask = null;
			((FileListAdapter) getListAdapter()).clear();
		} else {
			LogHelper.debug("task is not running");
		}
		// Set before the task starts, so a second navigation during this load cancels it.
		loading = true;
		loadTask = new ListFilesTask(handler, targetFolder);
		loadTask.execute((FileListAdapter) getListAdapter());
	}

	/**
	 * Bind the click listener to navigation buttons, including up folder, home and refresh.
	 */
	private void bindNavButtons() {
		for (int id : navButtonIds) {
			// These views are looked up on the activity, so they must already be attached; calling
			// this from onActivityCreated ensures that.
			ImageButton button = (ImageButton) getActivity().findViewById(id);
			button.setOnClickListener(navClickListener);
		}
		currentFolderView = (TextView) getActivity().findViewById(
				R.id.textViewCurrFolder);
	}

	/**
	 * Enables fast scroll and sets the file list adapter.
	 */
	private void setupList() {
		getListView().setFastScrollEnabled(true);
		setListAdapter(new FileListAdapter(getActivity(),
				R.layout.fragment_filelist_item, R.drawable.albumart_mp_unknown));
	}

	/**
	 * Empty hook, called with true when a load starts and false when it finishes; subclasses may
	 * override it to show progress.
	 */
	protected void setLoadingState(boolean state) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		application = (MusicApplication) getActivity().getApplication();
		itemClickHandler = application.getListener();
		bindNavButtons();
		setupList();
		// Registration comes after the views and adapter are set up, because a granted result
		// navigates straight away and needs both.
		if (getActivity() instanceof PermissionRegistrar) {
			((PermissionRegistrar) getActivity())
					.registerPermissionCallback(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AnalyticsTracker.startSession(analyticsTracker);
		return inflater
				.inflate(R.layout.fragment_filelist, container, false);
	}

	/**
	 * Callback when a file item is clicked. Opens a folder, or passes a file
	 * to the item click handler.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Object itemObj = l.getItemAtPosition(position);
		if (itemObj instanceof FileItem) {
			FileItem fileInfo = (FileItem) itemObj;
			LogHelper.debug("fileName=" + fileInfo.getName());
			if (fileInfo.isDirectory()) {
				navigateTo(fileInfo.getFile());
			} else if (itemClickHandler != null) {
				itemClickHandler.onItemClick(l, v, position, id);
			}
		}
		// Rows that are not FileItems, and file taps with no handler, reach only this call.
		super.onListItemClick(l, v, position, id);
	}

	protected void goHome() {
		navigateTo(Environment.getExternalStorageDirectory());
	}

	/**
	 * Loads the storage root once the storage permission is granted.
	 */
	@Override
	public void onPermissionResult(PermissionHelper.PermissionResult result) {
		if (result == PermissionHelper.PermissionResult.Granted) {
			loadStorageRoot();
		}
	}

	private void loadStorageRoot() {
		navigateTo(Environment.getExternalStorageDirectory());
	}
}
