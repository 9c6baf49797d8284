/*
 * Lets the user edit the tag fields and artwork of one audio file named by the launching intent,
 * then write them back. onCreate installs a tag handler class named in a config resource bundle
 * and reads the song from the intent. It then builds one row per field-map entry, each with a
 * label, a text field and a fix button. Once the permission view reports Granted, it creates a
 * temp folder and starts a background tag load. The load, save and artwork download tasks report
 * back through Handler messages: what 0 is success and 1 is error, and load and save also use 2
 * for cancel. The fields song, artworkPath and tempFolder are shared across these callbacks, and
 * artwork picked or downloaded goes into tempFolder, which onDestroy deletes.
 */
package net.ixretec.music.android.tag.editor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.io.FileUtils;

import the.cool.mobile.android.utils.AnalyticsConfig;
import the.cool.mobile.android.utils.AnalyticsTracker;
import the.cool.mobile.android.utils.BitmapUtils;
import the.cool.mobile.android.utils.PrefsUtil;
import the.cool.mobile.android.utils.TrackerHolder;
import the.cool.mobile.android.utils.ViewUtils;
import the.cool.mobile.logging.LogHelper;
import the.cool.mobile.music.search.AlbumInfo;
import the.cool.mobile.music.search.ParcelableAlbum;
import the.cool.mobile.music.tag.IMusicTagHandler;
import the.cool.mobile.music.tag.MusicTag;
import the.cool.mobile.music.tag.MusicTagManager;
import the.cool.mobile.music.tag.android.ParcelableSong;
import the.cool.mobile.music.tag.android.SongData;
import the.cool.mobile.music.tag.handler.UnsupportedFormatException;
import the.cool.mobile.music.tag.editor.android.donate.DonatePresenter;
import the.cool.mobile.music.tag.editor.android.permission.PermissionHelper;
import the.cool.mobile.music.tag.editor.android.permission.PermissionView;
import the.cool.mobile.music.tag.editor.android.tasks.DownloadArtworkTask;
import the.cool.mobile.music.tag.editor.android.tasks.LoadTagTask;
import the.cool.mobile.music.tag.editor.android.tasks.SaveTagTask;
import the.cool.mobile.music.tag.editor.android.util.ActivityHelper;
import the.cool.mobile.music.tag.editor.android.util.ActivityLauncher;
import the.cool.mobile.music.tag.editor.android.util.CacheUtils;
import the.cool.mobile.music.tag.editor.android.util.MediaStoreHelper;
import the.cool.mobile.web.WebDownloader;
import the.cool.mobile.web.WebDownloaderRegistry;
import the.cool.mobile.web.WebException;

/**
 * Activity to edit the tags of a song.
 */
public class TagEditorActivity extends AppCompatActivity {
    /**
     * the {@link SongData}.
     */
    private SongData song;
    /**
     * the path of the artwork file.
     */
    private String artworkPath;
    /**
     * the temp folder for copying artwork & downloading from web.
     */
    private File tempFolder;
    /**
     * Web Client.
     */
    private WebDownloader webClient;
    /**
     * the Artwork ImageView.
     */
    private ImageView artworkView;
    /**
     * the Progress Bar for Artwork ImageView.
     */
    private ProgressBar artworkProgress;
    /**
     * the file name EditText.
     */
    private EditText fileNameEdit;
    /**
     * the {@link TableLayout} for tag fields.
     */
    private TableLayout fieldTable;
    /**
     * button ids to bind buttonClickListener.
     */
    private int[] buttonIds = new int[]{
            R.id.buttonPlay,
            R.id.buttonSaveAndClose,
            R.id.buttonFixAll,
            R.id.buttonRevert,
            R.id.buttonFixArtwork};
    /**
     * the map of {@link EditText} for tag fields, the index is the constant R.string id.
     */
    private TagFieldMap fieldEditors = new TagFieldMap();
    /**
     * the {@link AnalyticsConfig} to track this activity.
     */
    private AnalyticsConfig trackerListener = new AnalyticsConfig() {

        // Holds the tracker holder that the analytics code hands in through setTrackerHolder;
        // getTrackerHolder returns null until that call.
        private TrackerHolder tracker;

        @Override
        public void setTrackerHolder(TrackerHolder tracker) {
            this.tracker = tracker;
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

            // Screen name reported for this activity's analytics session.
            return "TagEditorActivity";
        }

        @Override
        public Context getContext() {

            // Returns the enclosing activity, so the analytics code works with this screen's
            // context.
            return TagEditorActivity.this;
        }

        @Override
        public TrackerHolder getTrackerHolder() {

            return tracker;
        }
    };
    /**
     * This method adds the row of the label, textfield, and "fix" button with the specified index.
     * This method is called in {@link #bindViews() bindViews} to make tagFields rows.
     *
     * @param index              the index to add row by.
     * @param fieldNameResId     the label text of the row.
     * @param shouldGenerateFocus if true, the row is focused(editText).
     */
    private void addFieldRow(int index, int fieldNameResId, boolean shouldGenerateFocus) {
        TableRow newRow = new TableRow(this);
        // Each generated view takes its padding, and for text views its gravity, from a matching
        // template view in the layout. The templates must still exist while rows are built, which
        // is why bindViews removes the template row only after every row is added.
        copyStyle(findViewById(R.id.tableRowTemplate), newRow);
        // Inserting at the given index keeps rows in field-map order; bindViews passes 1, 2, 3 and
        // so on, so the rows follow whatever sits first in the table.
        fieldTable.addView(newRow, index);
        TextView label = new TextView(this);
        label.setText(getString(fieldNameResId));
        label.setGravity(Gravity.RIGHT);
        copyStyle(findViewById(R.id.textViewTemplate), label);
        newRow.addView(label);
        EditText field = new EditText(this);
        field.setInputType(InputType.TYPE_CLASS_TEXT);
        field.setSingleLine();
        // Gives the text field a layout weight of 5 so it takes the free row width; the label and
        // button are given no weight here.
        TableRow.LayoutParams fieldParams = new TableRow.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                5f);
        field.setLayoutParams(fieldParams);
        copyStyle(findViewById(R.id.editTextTemplate), field);
        newRow.addView(field);
        // Registers the field under its label resource id, the same id that fix buttons,
        // loadHandler and saveTag use to find it.
        fieldEditors.setEditText(fieldNameResId, field);
        Button fixButton = new Button(this);
        fixButton.setText(R.string.fix);
        fixButton.setLayoutParams(new TableRow.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The label id stored as the view tag is how the default branch of buttonClickListener
        // finds which field this button fixes, since the button has no view id.
        fixButton.setTag(fieldNameResId);
        fixButton.setOnClickListener(buttonClickListener);
        copyStyle(findViewById(R.id.buttonTemplate), fixButton);
        newRow.addView(fixButton);
        // bindViews passes true only for the first row, so that field takes the initial focus.
        if (shouldGenerateFocus) {
            field.requestFocus();
        }
    }

    /**
     * Copies only padding, plus gravity when both views are TextViews, which includes EditText and
     * Button. Text size, colour and layout params are not copied. For the label, the template's
     * gravity replaces the RIGHT gravity set just before the call.
     */
    private void copyStyle(View originView, View targetView) {
        targetView.setPadding(originView.getPaddingLeft(), originView.getPaddingTop(), originView.getPaddingRight(), originView.getPaddingBottom());
        if (originView instanceof TextView && targetView instanceof TextView) {
            LogHelper.debug(String.format("gravity=%s", ((TextView) originView).getGravity()));
            ((TextView) targetView).setGravity(((TextView) originView).getGravity());
        }
    }

    /**
     * Shows the {@link EncodingChoiceDialog} with keywords for searching.
     *
     * @param targetFields the {@link EditText} to show {@link EncodingChoiceDialog} as callback.
     */
    private void showFixDialog(EditText[] targetFields) {
        // The dialog receives the fields it may rewrite and keywords built from the base name of
        // the song's file.
        EncodingChoiceDialog fixDialog = new EncodingChoiceDialog();
        fixDialog.populateCandidates(
                targetFields
                , buildSearchKeywords(getBaseName(song.getValue("file.name"))));
        fixDialog.show(getSupportFragmentManager(), "fragment_fix_dialog");
    }

    /**
     * build keywords that will be used to search better tag info than before.
     *
     * @param baseName the original file name.
     * @return array of keywords for searching.
     */
    private String[] buildSearchKeywords(String baseName) {
        // For the base name "Artist - Title#2", the parts are "Artist", "Title" and "2", and the
        // whole "Artist - Title#2" is appended last. Empty inner parts stay: "a--b" gives "a", "",
        // "b", "a--b". Trailing empty parts are dropped by String.split, so "a-" gives "a", "a-".
        List<String> keywords = new ArrayList<>();
        // split by "-" first, then each part by "#".
        String[] elements = baseName.split("-");
        for (String element : elements) {
            String[] subElements = element.trim().split("#");
            for (String subElement : subElements) {
                keywords.add(subElement.trim());
            }
        }
        keywords.add(baseName);
        return keywords.toArray(new String[0]);
    }

    /**
     * Gets the file name without extension.
     *
     * @param fileNamePath  the original file name.
     * @return the base file name.
     */
    private String getBaseName(String fileNamePath) {
        // Only the last path segment is examined, so dots in directory names never affect the
        // result.
        String fileName = new File(fileNamePath).getName();

        String baseName;

        if (fileName.contains(".")) {
            // Only a dot within the last four characters counts as the extension dot, so earlier
            // dots stay in the name: "a.b.mp3" has length 7, the search starts at 3 and finds the
            // dot there, giving "a.b". A name with no dot there, such as "a.flac", is kept whole.
            int start = fileName.length() >= 4 ? fileName.length() - 4 : 0;
            int dot = fileName.indexOf(".", start);
            baseName = dot == -1 ? fileName : fileName.substring(0, dot);
        } else {
            baseName = fileName;
        }
        return baseName;
    }

    /**
     * Despite its name, this first starts the tag load, which needs song and the bound views, then
     * hides the keyboard. Only then does it create a randomly named folder under the cache
     * directory. It runs only after permission is granted, from onCreate or
     * onRequestPermissionsResult. If forceMkdir fails, the error is only logged and tempFolder
     * keeps the new path.
     */
    private void setupTempFolder() {
        loadTag();
        ViewUtils.forceKeyboardHidden(this);
        tempFolder = CacheUtils.newRandomFile(context, CacheUtils.getCacheDirectory(context));
        try {
            FileUtils.forceMkdir(tempFolder);
            LogHelper.verbose("temp folder is created: " + tempFolder.getAbsolutePath());
        } catch (IOException e) {
            LogHelper.error(String.format("%s: %s", getString(R.string.msg_io_error), e.getMessage()));
        }
    }

    /**
     * Image from the app's resources, shown when a song has no artwork file name or its artwork
     * fails to decode.
     */
    private void loadDefaultArtwork() {
        showArtwork(BitmapFactory.decodeResource(getResources(), R.drawable.albumart_mp_unknown));
    }

    private boolean loadFromIntent() {
        boolean loadedFromIntent = false;
        Intent intent = getIntent();
        // Only VIEW, SEND and SENDTO actions are accepted. With any other action, or no intent at
        // all, this returns false and onCreate finishes the activity.
        if (intent != null
                && intent.getAction() != null
                && (intent.getAction().equals(Intent.ACTION_VIEW)
                || intent.getAction().equals(Intent.ACTION_SEND)
                || intent.getAction().equals(Intent.ACTION_SENDTO))) {
            LogHelper.debug(String.format("Data=%s, Type=%s", intent.getData(), intent.getType()));
            // When both a data URI and a MIME type are present, the song is built with only a
            // file.name value, and the rest comes later from the tag load.
            if (intent.getData() != null && intent.getType() != null) {
                // the song file is given as the data uri.
                song = new SongData();
                // An audio media-store URI is resolved to a real file path. Any other URI becomes
                // its authority string concatenated with its path.
                song.setValue(
                        "file.name"
                        , MediaStoreHelper.isAudioMediaUri(intent.getData())
                                ? MediaStoreHelper.getFilePathFromUri(context, intent.getData())
                                : intent.getData().getAuthority() + intent.getData().getPath()
                );
                loadedFromIntent = true;
            } else {
                // the song is given as an extra.
                Bundle bundle = intent.getExtras();
                // Without data or type, the song must come as a ParcelableSong extra under the key
                // "song"; an extra of any other type is ignored and false is returned.
                if (bundle != null
                        && bundle.getParcelable("song") != null
                        && bundle.getParcelable("song") instanceof ParcelableSong) {
                    song = ((ParcelableSong) bundle.getParcelable("song")).getSong();
                    loadedFromIntent = true;
                    LogHelper.debug("song=" + song);
                }
            }
        }
        return loadedFromIntent;
    }

    /**
     * Reads the handler class name from key music.tag.handler in the config resource bundle,
     * creates it by reflection through its no-argument constructor, and installs it on the
     * MusicTagManager singleton. A missing bundle or key throws MissingResourceException, which is
     * not caught here. Reflection failures are only logged and leave the manager's handler
     * unchanged, and loadTag throws if none was ever set.
     */
    private void loadMusicTagHandler() {
        MusicTagManager manager = MusicTagManager.getInstance();
        ResourceBundle bundle = ResourceBundle.getBundle("config");
        String handlerClassName = bundle.getString("music.tag.handler");
        try {
            Class handlerClass = Class.forName(handlerClassName);
            Object obj = handlerClass.newInstance();
            if (obj != null && obj instanceof IMusicTagHandler) {
                IMusicTagHandler handler = (IMusicTagHandler) obj;
                manager.setHandler(handler);
                LogHelper.verbose(String.format("MusicTagHandler is loaded: class=[%s], name=[%s], version=[%s]", handlerClassName, handler.getFormatName(), handler.getVersion()));
            } else {
                LogHelper.error("Error in loading MusicTagHandler: " + handlerClassName);
            }
        } catch (ClassNotFoundException e) {
            LogHelper.error(e.getMessage());
        } catch (IllegalAccessException e) {
            LogHelper.error(e.getMessage());
        } catch (InstantiationException e) {
            LogHelper.error(e.getMessage());
        }
    }

    /**
     * Must run after setContentView and before loadTag, because loadTag and the handlers write
     * into the views looked up here.
     */
    private void bindViews() {
        fileNameEdit = (EditText) findViewById(R.id.editTextFileName);
        artworkView = (ImageView) findViewById(R.id.imageViewArtwork);
        artworkProgress = (ProgressBar) findViewById(R.id.progressBarArtwork);
        for (int buttonId : buttonIds) {
            // Only the fixed buttons are bound here; each per-field fix button gets the same
            // listener in addFieldRow.
            findViewById(buttonId).setOnClickListener(buttonClickListener);
        }
        fieldTable = (TableLayout) findViewById(R.id.fieldTableLayout);
        // Rows start at index 1, and the condition index == 1 gives focus to the first row only.
        int index = 1;
        for (int resId : fieldEditors.getIds()) {
            addFieldRow(index, resId, index == 1);
            index++;
        }
        // The template row leaves the table only after every addFieldRow call has copied its
        // padding.
        fieldTable.removeView(findViewById(R.id.tableRowTemplate));
    }

    /**
     * loads the tags of the file of {@link #song} with {@link LoadTagTask}.
     */
    private void loadTag() {
        // The file name box shows the path at once; the tag values arrive later through
        // loadHandler.
        fileNameEdit.setText(song.getValue("file.name"));

        MusicTagManager manager = MusicTagManager.getInstance();
        // Without an installed handler this throws instead of starting the task. revertChanges
        // uses this same path, so reverting discards every edit by reloading from the file.
        if (manager.getHandler() != null) {
            new LoadTagTask(this, song.getValue("file.name"), loadHandler).execute();
        } else {
            throw new RuntimeException("MusicTagHandler not found.");
        }
    }

    /**
     * stores values of text fields to a copy of {@link #song} and calls {@link SaveTagTask save task}.
     */
    private void saveTag() {
        // When an artwork file exists, an empty album field blocks the save, shows a toast and
        // moves focus to the album field. With no artwork path, or a path to a missing file, an
        // empty album is allowed.
        EditText albumEdit = fieldEditors.getEditText(R.string.album);
        if (artworkPath != null) {
            if (new File(artworkPath).exists()) {
                if (albumEdit.getText() == null || albumEdit.getText().length() == 0) {
                    Toast.makeText(this, getString(R.string.msg_album_title_is_empty), Toast.LENGTH_LONG).show();
                    albumEdit.requestFocus();
                    return;
                }
            }
        }
        try {
            // The edits go into a clone, so song keeps the loaded values until the next load
            // replaces it.
            SongData newSong = (SongData) song.clone();
            MusicTag tag = new MusicTag();
            // Every field in the map is written, empty ones included, under the tag key mapped
            // from its label id.
            for (int resId : fieldEditors.getIds()) {
                EditText editText = fieldEditors.getEditText(resId);
                tag.setValue(fieldEditors.getKey(resId), editText.getText().toString());
            }
            // artworkPath is stored as is and may be null when no artwork was loaded or chosen.
            newSong.setValue("artwork.file.name", artworkPath);
            newSong.setMusicTag(tag);
            // The result comes back on saveHandler, which closes the editor only on success.
            new SaveTagTask(this, newSong, saveHandler, trackerListener).execute();
        } catch (CloneNotSupportedException e) {
            LogHelper.error(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * load an artwork image with preference.
     *
     * @param artworkFilePath absolute path of image file.
     */
    protected Bitmap loadArtwork(String artworkFilePath) {
        // The bounds come from the preferences artwork.width and artwork.height, each 300 by
        // default. setArtworkFromPath treats a null return as an image that could not be decoded.
        SharedPreferences preferences = PrefsUtil.getPrefs(this, "tcm.music.tag.editor");
        int maxW = preferences.getInt("artwork.width", 300);
        int maxH = preferences.getInt("artwork.height", 300);
        LogHelper.verbose(String.format(Locale.US, "load artwork size: w=[%d],h=[%d]", maxW, maxH));
        return BitmapUtils.decodeSampledBitmap(artworkFilePath, maxW, maxH);
    }

    /**
     * play the audio file with linked app.
     */
    protected void playSong() {
        // Hands the whole song to ActivityLauncher, which opens the audio file in another app.
        ActivityLauncher.playAudioFile(this, song);
    }

    /**
     * show the specified image to the default ImageView.
     *
     * @param image the image to set to ImageView.
     */
    protected void showArtwork(Bitmap image) {
        // Requires a non-null bitmap, since its width and height are read for logging before the
        // try block.
        LogHelper.debug(String.format("set imageview: bitmap w=[%s], h=[%s]", image.getWidth(), image.getHeight()));
        try {
            artworkView.setImageBitmap(image);
            artworkView.invalidate();

            // Hides the progress bar and shows the image view. An OutOfMemoryError while setting
            // the bitmap closes the editor.
            artworkProgress.setVisibility(View.INVISIBLE);
            artworkView.setVisibility(View.VISIBLE);

        } catch (OutOfMemoryError e) {
            LogHelper.error(e.getMessage());
            closeEditor();
        }
    }

    protected void showArtworkPicker() {
        ArtworkSourceDialog dialog = new ArtworkSourceDialog();
        dialog.setListener(new ArtworkSourceDialog.OnSourceChosenListener() {
            @Override
            public void onOptionSelected(DialogInterface sourceDialog, int which) {
                // which is the index of the chosen option: 0 starts the online album search and 1
                // the device image picker. Any other value does nothing.
                switch (which) {
                    case 0:
                        //search album online.
                        TagEditorActivity.this.searchAlbumOnline("duckduckgo.image.search");
                        break;
                    case 1:
                        //use device artwork.
                        TagEditorActivity.this.pickLocalImage();
                        break;
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "image_picker_selector_dialog");
    }

    /**
     * set specified album art to {@link TagEditorActivity} from absolute path.
     *
     * @param artworkPath absolute path to set Artwork from.
     */
    protected void setArtworkFromPath(String artworkPath) {
        // Decodes through loadArtwork and shows the default image when decoding gives null. An
        // OutOfMemoryError during decoding closes the editor instead of letting it propagate.
        try {
            Bitmap bitmap = loadArtwork(artworkPath);
            if (bitmap != null) {
                showArtwork(bitmap);
            } else {
                LogHelper.warn("bitmap couldn't be decoded. default bitmap will be loaded instead.");
                loadDefaultArtwork();
            }
        } catch (OutOfMemoryError e) {
            LogHelper.error(e.getMessage());
            closeEditor();
        }
    }

    /**
     * start method to start photo picker with launching Android Intent.
     */
    protected void pickLocalImage() {
        // Asks for an image from external storage; request code 20 routes the result to the
        // gallery branch of onActivityResult.
        Intent picIntent = new Intent(
                Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        ActivityLauncher.startActivityForResultSafely(
                this
                , picIntent
                , 20
                , MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());
    }

    /**
     * launches the Activity to search album from web.
     * to handle event (selecting album art from web), you would better
     * override {@link #onActivityResult(int, int, android.content.Intent) onActivityResult}.
     */
    protected void searchAlbumOnline(String searchEngine) {
        Intent in = new Intent();

        // The search keyword is the current text of the artist field, not the album field.
        EditText editText = fieldEditors.getEditText(R.string.artist);
        in.putExtra("keyword", editText.getText().toString());

        in.putExtra("search.engine", searchEngine);
        // The intent names SearchAlbumActivity by explicit class, and request code 10 routes its
        // result back to onActivityResult.
        in.setClassName(SearchAlbumActivity.class.getPackage().getName(), SearchAlbumActivity.class.getName());
        ActivityLauncher.startActivityForResultSafely(this, in, 10, SearchAlbumActivity.class.getName());
    }

    /**
     * Shows the fix dialog for all tag fields.
     */
    protected void fixAll() {
        // Every field in the map goes into a single fix dialog, in map order.
        showFixDialog(fieldEditors.getEditTexts().toArray(new EditText[0]));

    }

    /**
     * Reverts changes.
     * this method calls {@link #loadTag() loadTag method}.
     */
    protected void revertChanges() {
        // artworkPath is replaced only when the reloaded song has an artwork file name.
        loadTag();
    }

    /**
     * Closes this activity.
     */
    protected void closeEditor() {
        finish();
    }

    /**
     * Saves tags and closes this activity.
     */
    protected void saveAndClose() {
        // Closing happens later in saveHandler, and only on success. The empty-album check in
        // saveTag returns early and leaves the editor open.
        saveTag();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 10 is the album search. Result code 11 means an album was chosen, and any
        // other code is treated as a cancel.
        if (requestCode == 10) {// album search finished.
            switch (resultCode) {
                case 11:
                    LogHelper.debug("album selected.");
                    if (data != null) {
                        ParcelableAlbum parcelableAlbum = data.getParcelableExtra("album");
                        if (parcelableAlbum == null) {
                            LogHelper.error("Parcelable Album is null.");
                            // break leaves the switch, so the super call at the end still runs.
                            break;
                        }
                        AlbumInfo album = parcelableAlbum.getAlbum();
                        if (album == null) {
                            LogHelper.error("Album is null.");
                            break;
                        }
                        LogHelper.debug("album title=" + album.getTitle() + ", albumurl=" + album.getArtworkUrl());
                        // The chosen album's title replaces whatever is in the album field, before
                        // the artwork download starts.
                        fieldEditors.getEditText(R.string.album).setText(album.getTitle());

                        // Each download gets a new random file in tempFolder, so earlier artwork
                        // files remain there until onDestroy deletes the folder.
                        artworkPath = CacheUtils.newRandomFile(context, tempFolder).getAbsolutePath();
                        LogHelper.verbose("set artwork file name to download: " + artworkPath);
                        // The image stays unchanged until downloadHandler receives success and
                        // decodes the file at artworkPath.
                        new DownloadArtworkTask(this, webClient, downloadHandler)
                                .execute(album.getArtworkUrl(), artworkPath);
                    } else {
                        LogHelper.error("Data is null.");
                    }
                    break;
                default:
                    LogHelper.debug("album canceled.");
                    break;
            }
        } else if (requestCode == 20) {
            //use selected file as album artwork.
            LogHelper.verbose(String.format("resultcode=[%s], data=[%s]", resultCode, data));
            // Request code 20 is the gallery pick. Only RESULT_OK is handled, so a cancelled pick
            // does nothing.
            if (resultCode == RESULT_OK) {
                //if we have the image chosen
                if (data != null) {
                    Uri selectedImageUri = data.getData();
                    if (selectedImageUri == null) {
                        LogHelper.error("Selected image is null.");
                    } else {
                        // Resolves the chosen content URI to a file path through the MediaStore
                        // DATA column. A column index of -1 means the cursor has no such column.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(
                                selectedImageUri, filePathColumn, null, null, null);
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        if (columnIndex == -1) {
                            cursor.close();
                            LogHelper.error("column index is invalid.");
                        } else {
                            // Link to the image
                            String imageFilePath = cursor.getString(columnIndex);
                            LogHelper.verbose(String.format("picturePath=[%s]", imageFilePath));
                            cursor.close();
                            // The image is copied into tempFolder rather than used in place, so
                            // the path later saved as artwork.file.name points inside that folder
                            // and is removed with it.
                            artworkPath = CacheUtils.newRandomFile(this, tempFolder).getAbsolutePath();
                            LogHelper.verbose("set artwork file name to copy file: " + artworkPath);
                            try {
                                if (imageFilePath == null || artworkPath == null) {
                                    LogHelper.error("Failed to set artwork image. Try another image.");
                                } else {
                                    FileUtils.copyFile(new File(imageFilePath), new File(artworkPath));
                                    setArtworkFromPath(artworkPath);
                                }
                            } catch (IOException e) {
                                LogHelper.error(e.getMessage());
                            }
                        }
                    }
                } else {
                    LogHelper.error("Data is null.");
                }
            }
        }
        // Runs for every request code, after the branches above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must be set before anything else, because the tasks, handlers and media helpers use this
        // field, which is declared at the end of the class.
        context = this;

        ActivityHelper.setToastLogger(this);

        // Another app may open the editor in a fresh process, where MainActivity never ran start().
        ((MusicApplication) getApplication()).start();

        // The handler must be installed before setupTempFolder reaches loadTag, which throws
        // without one.
        loadMusicTagHandler();

        // The analytics session starts whether or not the intent names a song.
        AnalyticsTracker.startSession(trackerListener);

        if (loadFromIntent()) {
            // The layout and views are built only when the intent names a song; otherwise the
            // activity logs an error and finishes.
            setContentView(R.layout.activity_tag_editor);
            try {
                // A failed lookup is only logged, which leaves webClient null for any later
                // download.
                webClient = WebDownloaderRegistry.getInstance().getDownloader();
            } catch (WebException e) {
                LogHelper.error(e.getMessage());
            }
            bindViews();
            donateHelper = DonatePresenter.create(this);

            permissionView = new PermissionView(getWindow().getDecorView(), this, null);
            // When permission is not yet granted, setup waits until onRequestPermissionsResult
            // reports Granted.
            if (permissionView.checkPermission() == PermissionHelper.PermissionResult.Granted) {
                setupTempFolder();
            }
        } else {
            LogHelper.error(getString(R.string.msg_nothing_to_edit));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // donateHelper stays null when onCreate found nothing to edit.
        if (donateHelper != null) donateHelper.onDestroy();
        try {
            if (tempFolder != null) {
                // Deletes the whole temp folder, including copied and downloaded artwork. A
                // failure is only logged.
                FileUtils.deleteDirectory(tempFolder);
                LogHelper.verbose("temp folder is deleted: " + tempFolder);
            }
        } catch (IOException e) {
            LogHelper.error(String.format("%s: %s", getString(R.string.msg_io_error), e.getMessage()));
        }
        // Undoes the toast logger registration made in onCreate and onResume.
        ActivityHelper.clearToastLogger(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        donateHelper.onPause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The permission view interprets the result, and only a Granted outcome continues to
        // setupTempFolder.
        if (permissionView.onRequestPermissionsResult(requestCode, permissions, grantResults) == PermissionHelper.PermissionResult.Granted) {
            setupTempFolder();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the album search, errors toast on this screen again.
        ActivityHelper.setToastLogger(this);
        donateHelper.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tracking follows the visible lifetime: it resumes in onStart and stops in onStop.
        AnalyticsTracker.resumeTracking(trackerListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsTracker.stopTracking(trackerListener);
    }

    /**
     * {@link View.OnClickListener} for button click actions.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Fixed buttons are matched by view id. Per-field fix buttons fall through to default
            // and are resolved by their Integer tag.
            switch (v.getId()) {
                case R.id.buttonFixArtwork:
                    showArtworkPicker();
                    break;
                case R.id.buttonFixAll:
                    fixAll();
                    break;
                case R.id.buttonSaveAndClose:
                    saveAndClose();
                    break;
                case R.id.buttonRevert:
                    revertChanges();
                    break;
                case R.id.buttonPlay:
                    playSong();
                    break;
                default:
                    if (v.getTag() != null && v.getTag() instanceof Integer) {
                        // The tag is the label resource id set in addFieldRow, which is also the
                        // key into fieldEditors.
                        int field = (int) v.getTag();
                        EditText targetEdit = fieldEditors.getEditText(field);
                        showFixDialog(new EditText[]{targetEdit});
                    } else {
                        LogHelper.error(String.format("Unknown button: id=%s, tag=%s", v.getId(), v.getTag()));
                    }
                    break;
            }
        }
    };

    /**
     * Handler to show a received bitmap as the artwork.
     */
    private Handler artworkHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Shows any Bitmap carried in msg.obj and ignores other messages. Returning false lets
            // Handler also run its own handleMessage.
            if (msg.obj instanceof Bitmap) {
                showArtwork((Bitmap) msg.obj);
            }
            return false;
        }
    });

    /**
     * Handler to handle result of {@link SaveTagTask}.
     */
    private Handler saveHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // what 0 is success, 1 is failure with an error string in the data bundle, and 2 is
            // cancellation.
            switch (msg.what) {
                case 0:
                    // When the success message carries a ParcelableSong, a media scanner broadcast
                    // for the saved file asks the system to rescan it.
                    if (msg.obj != null && msg.obj instanceof ParcelableSong) {
                        SongData song = ((ParcelableSong) msg.obj).getSong();
                        File file = new File(song.getValue("file.name"));
                        Uri uri = Uri.fromFile(file);

                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        context.sendBroadcast(intent);
                        LogHelper.verbose("send MEDIA_MOUNDTED with " + intent);
                    }
                    // The tag-changed broadcast and closing happen on every success, even when no
                    // song came with the message.
                    Intent intent = new Intent("com.thecoolmobile.music.tag.editor.TAG_INFO_CHANGED");
                    sendBroadcast(intent);
                    closeEditor();
                    break;
                case 1:
                    if (msg.getData() != null) {
                        Bundle data = msg.getData();
                        if (data.getString("error") != null) {
                            LogHelper.error(data.getString("error"));
                            // A failure keeps the editor open with the edits intact and sends the
                            // error text as an analytics event.
                            if (trackerListener != null)
                                AnalyticsTracker.sendEvent(trackerListener, "editor", "FailedToSaveToFile", "error:" + data.getString("error"), null);
                        }
                    }
                    break;
                case 2:
                    // A cancelled save shows a toast and leaves the editor open.
                    ActivityLauncher.showToast(context, R.string.msg_job_canceled, Toast.LENGTH_SHORT);
                    break;
            }
            return false;
        }
    });

    /**
     * Handler to handle result of {@link DownloadArtworkTask}.
     */
    private Handler downloadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 0 means the file at artworkPath has been written. 1 carries the failure as a
            // Throwable, which is logged while the current image stays.
            switch (msg.what) {
                case 0:
                    setArtworkFromPath(artworkPath);
                    break;
                case 1:
                    if (msg.obj instanceof Throwable) {
                        LogHelper.error(((Throwable) msg.obj).getMessage());
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Handler to handle result of {@link LoadTagTask}.
     */
    private Handler loadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 0 delivers the loaded SongData, 1 a Throwable and 2 a cancellation. Both 1 and 2
            // close the editor because nothing was loaded to edit.
            switch (msg.what) {
                case 0:
                    if (msg.obj instanceof SongData) {
                        // Replaces song with the loaded data, which saveTag later clones and
                        // playSong hands on.
                        song = (SongData) msg.obj;
                        MusicTag mTag = song.getMusicTag();
                        // Each field gets the tag value under its mapped key, so the field map
                        // defines both the rows and the keys used for load and save.
                        for (int id : fieldEditors.getIds()) {
                            fieldEditors.getEditText(id).setText(
                                    mTag.getValue(fieldEditors.getKey(id)));
                        }
                        // When the song has no artwork file name, artworkPath keeps its earlier
                        // value and the default image is shown.
                        if (song.getValue("artwork.file.name") != null) {
                            artworkPath = song.getValue("artwork.file.name");
                            setArtworkFromPath(artworkPath);
                        } else {
                            // use default artwork
                            loadDefaultArtwork();
                        }
                    }
                    break;
                case 1:
                    if (msg.obj instanceof Throwable) {
                        Throwable ex = (Throwable) msg.obj;
                        // An UnsupportedFormatException as the cause is shown as the
                        // unsupported-file-type message; any other error shows its own message.
                        String errorMessage = ex.getCause() instanceof UnsupportedFormatException
                                ? getString(R.string.msg_unsupported_file_type)
                                : ex.getMessage();
                        LogHelper.error(errorMessage);
                    }
                    closeEditor();
                    break;
                case 2:
                    ActivityLauncher.showToast(context, R.string.msg_job_canceled, Toast.LENGTH_SHORT);
                    closeEditor();
                    break;
            }
            return false;
        }
    });

    /**
     * Set in onCreate only when the intent names a song; it checks permission there and handles
     * the permission result.
     */
    private PermissionView permissionView;
    private DonatePresenter donateHelper;
    /**
     * Set to this activity in onCreate and used by the tasks, handlers and helpers that need a
     * context.
     */
    protected Context context;
}
