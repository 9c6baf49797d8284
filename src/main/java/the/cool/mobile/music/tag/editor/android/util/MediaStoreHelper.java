package the.cool.mobile.music.tag.editor.android.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AlbumColumns;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.MediaColumns;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.ixretec.music.android.tag.editor.R;

import org.apache.commons.io.FileUtils;

import the.cool.mobile.logging.LogHelper;
import the.cool.mobile.music.tag.MusicTag;
import the.cool.mobile.music.tag.android.SongData;

public class MediaStoreHelper {

	/**
	 * Appending an album ID gives that album's art row, e.g. ID 5 gives .../audio/albumart/5.
	 */
	public static final Uri albumArtUri = Uri
			.parse("content://media/external/audio/albumart");

	/**
	 * Built once, when the class loads, from the external storage root at that time.
	 */
	public static final String albumThumbDir = new StringBuilder()
			.append(Environment.getExternalStorageDirectory().toString())
			.append("/Android/data/com.android.providers.media/albumthumbs")
			.toString();

	// map to convert the coloumn name to the field name.
	private static String[][] columnMap = {
			{ AudioColumns.TITLE, "song.title" },
			{ AudioColumns.ARTIST, "song.artist" },
			{ AlbumColumns.ALBUM, "album.title" },
			{ AudioColumns.DURATION, "song.duration" }, };

	/**
	 * Matches rows whose DATA path equals filepath. Returns 0 if no row matched or the provider
	 * rejected the update. Duration is never written back.
	 */
	public static int updateMediaStoreTags(Context context, String filepath,
			SongData song) {
		int updatedRows = 0;
		Uri baseUri = Media.EXTERNAL_CONTENT_URI;
		ContentValues values = new ContentValues();
		values.put(MediaColumns.TITLE,
				song.getMusicTag().getValue("song.title"));
		values.put(AudioColumns.ARTIST,
				song.getMusicTag().getValue("song.artist"));
		values.put(AudioColumns.ALBUM,
				song.getMusicTag().getValue("album.title"));
		String selection = String.format("%s = ?", MediaColumns.DATA);
		String[] selectionArgs = new String[1];
		selectionArgs[0] = filepath;
		try {
			updatedRows = context.getContentResolver().update(baseUri, values,
					selection, selectionArgs);
			LogHelper.debug("updatedRows=" + updatedRows);
		} catch (IllegalArgumentException e) {
			LogHelper.error(e.getMessage());
		}
		return updatedRows;
	}

	/**
	 * Returns null when decoding runs out of memory or the resource can't be decoded.
	 */
	public static Bitmap decodeRawBitmap(Context context, int resID) {
		Bitmap bitmap = null;
		Options options = new Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		try (InputStream inputStream = context.getResources()
					.openRawResource(resID)) {
			bitmap = BitmapFactory.decodeStream(inputStream, null, options);
		} catch (OutOfMemoryError oomError) {
			LogHelper.error(oomError.getMessage());
		} catch (IOException e) {
			LogHelper.error(e.getMessage());
		}
		return bitmap;
	}

	/**
	 * Every row is read, so the last row's DATA value wins. Returns null when there is no row or
	 * the read fails.
	 */
	public static String getAlbumArtPath(Context context, long albumID) {
		// create new uri and append to it the album art uri + album id
		Uri uri = ContentUris.withAppendedId(albumArtUri, albumID);
		// fire query, getting uri of file for give album
		final String[] projection = { MediaColumns.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection,
				null, null, null);
		String albumArtThumbFileName = null;
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				try {
					albumArtThumbFileName = getColumnValue(context, cursor,
							MediaColumns.DATA);
					LogHelper
							.debug("albumArtThumbFileName=" + albumArtThumbFileName);
				} catch (IllegalStateException ise) {
					LogHelper.error(String.format("%s: field=[%s]",
							context.getString(R.string.msg_error_in_reading_media_store),
							MediaColumns.DATA));
				}
			} while (cursor.moveToNext());
		} else {
			LogHelper.debug("cursor is null or length is zero.");
		}
		if (cursor != null) {
			cursor.close();
		}
		return albumArtThumbFileName;
	}

	/**
	 * Returns null when the column is not in the cursor's projection or reading it fails.
	 */
	private static String getColumnValue(Context context, Cursor cursor,
			String field) {
		String value = null;
		int dataIdx = cursor.getColumnIndex(field);
		if (dataIdx != -1) {
			try {
				value = cursor.getString(dataIdx);
			} catch (IllegalStateException ise) {
				LogHelper.error(String.format("%s: field=[%s]",
						context.getString(R.string.msg_error_in_reading_media_store),
						field));
			}
		}
		return value;
	}

	/**
	 * @param mediaUri
	 *            this uri points to the media table.
	 * @return
	 */
	public static String getFilePathFromUri(Context context,
			Uri mediaUri) {
		// The last segment is taken as the media _id, e.g. .../audio/media/42 gives "42".
		List<String> pathSegments = mediaUri.getPathSegments();
		if (pathSegments != null && pathSegments.size() > 0) {
			// last one is the file identifier. let's query file name based on
			// this id.
			return getDataPathById(
					context,
					pathSegments.get(pathSegments.size() - 1));
		} else {
			return null;
		}
	}

	/**
	 * Get the data path from the media store based on the given fileId.
	 * 
	 * @param context
	 * @param fileId
	 *            the _id column value from MediaStore.Audio.Media table.
	 * @return
	 */
	public static String getDataPathById(Context context, String fileId) {
		Uri baseUri = Media.EXTERNAL_CONTENT_URI;
		String fileName = null;
		final String[] projection = { MediaStore.Audio.Media.DATA };
		String selection = String.format("%s = ?", Media._ID);
		String[] selectionArgs = new String[1];
		selectionArgs[0] = fileId;
		Cursor cursor = context.getContentResolver().query(baseUri, projection,
				selection, selectionArgs, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			fileName = getColumnValue(context, cursor,
					MediaStore.Audio.Media.DATA);
		} else {
			LogHelper.debug("cursor is null or length is zero.");
		}
		if (cursor != null) {
			cursor.close();
		}

		return fileName;
	}

	/**
	 * Get list of the songs
	 * 
	 * @param context
	 *            the context which calls this method.
	 * @return
	 */
	public static List<SongData> listSongs(Context context) {
		List<SongData> songs = new ArrayList<SongData>();
		// get whole column list
		final String[] projection = { "*" };
		Uri baseUri = Media.EXTERNAL_CONTENT_URI;
		// Rows are sorted by title. A null cursor yields an empty list.
		Cursor cursor = context.getContentResolver().query(baseUri, projection,
				null, null, MediaColumns.TITLE);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				songs.add(songFromCursor(context, cursor));
			}
			cursor.close();
		}
		return songs;
	}

	/**
	 * Reads only the current row and never moves the cursor. Columns that are missing give null
	 * values.
	 */
	private static SongData songFromCursor(Context context, Cursor cursor) {
		SongData song = new SongData();
		song.setValue("id", getColumnValue(context, cursor,
				MediaStore.Audio.Media._ID));
		song.setValue("album.id", getColumnValue(context, cursor,
				MediaStore.Audio.Media.ALBUM_ID));
		song.setValue("file.name", getColumnValue(context, cursor,
				MediaStore.Audio.Media.DATA));
		MusicTag musicTag = new MusicTag();
		for (int i = 0; i < columnMap.length; i++) {
			String[] rawPair = columnMap[i];
			String columnName = rawPair[0];
			musicTag.setValue(rawPair[1],
					getColumnValue(context, cursor, columnName));
		}
		song.setMusicTag(musicTag);
		return song;
	}

	/**
	 * Set new album art
	 * 
	 * @throws AlbumArtException
	 */
	public static void setAlbumArt(Context context, long albumID,
			String newAlbumArtFileName) throws AlbumArtException {
		// An existing art file is passed, together with the new file, to FileUtils.copyFile.
		String existingAlbumArtFileName = getAlbumArtPath(context, albumID);
		LogHelper.debug("existingAlbumArtFileName=" + existingAlbumArtFileName);
		if (existingAlbumArtFileName != null) {
			try {
				FileUtils.copyFile(new File(newAlbumArtFileName), new File(existingAlbumArtFileName));
			} catch (IOException e) {
				throw new AlbumArtException(e);
			}
		} else {
			// Otherwise a new path is named from the current time, e.g.
			// .../albumthumbs/1700000000000.
			existingAlbumArtFileName = MediaStoreHelper.albumThumbDir + "/"
					+ String.valueOf(System.currentTimeMillis());
			// Any old art row for the album is removed before the new row is inserted.
			int deletedRows = deleteAlbumArt(context, albumID);
			LogHelper.debug("deletedRows=" + deletedRows);
			Uri newUri = insertAlbumArt(context, albumID,
					existingAlbumArtFileName);
			// FileUtils.copyFile runs only after the insert succeeds. On failure nothing on disk is touched and
			// the caller gets an exception.
			if (newUri != null) {
				try {
					FileUtils.copyFile(new File(newAlbumArtFileName), new File(
							existingAlbumArtFileName));
				} catch (IOException e) {
					throw new AlbumArtException(e);
				}
			} else {
				throw new AlbumArtException(
						"MediaStore isn't updated: new album art isn't inserted.");
			}
		}
	}

	/**
	 * @param fileUri
	 * @return true if the fileUri is a row in the media table, otherwise false.
	 */
	public static boolean isAudioMediaUri(Uri fileUri) {
		// "#" matches digits only, so .../audio/media/42 matches but .../audio/media/abc does not.
		UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("media", "external/audio/media/#", 1);
		return uriMatcher.match(fileUri) == 1;
	}

	/**
	 * Delete the entry with albumID in albumArtUri.
	 * 
	 * @param context
	 *            the context which executes this call
	 * @param albumID
	 *            the album ID of the file to be deleted.
	 */
	public static int deleteAlbumArt(Context context, long albumID) {
		// Returns 0 when nothing was deleted or the provider rejected the URI.
		Uri baseUri = ContentUris.withAppendedId(albumArtUri, albumID);
		int deletedRows = 0;
		try {
			deletedRows = context.getContentResolver().delete(baseUri, null,
					null);
			LogHelper.debug("deletedRows=" + deletedRows);
		} catch (IllegalArgumentException e) {
			LogHelper.error(e.getMessage());
		}
		return deletedRows;
	}

	/**
	 * Get the album ID of the given file from the media store database.
	 * 
	 * @param context
	 *            the context which executes this call.
	 * @param filepath
	 *            absolute file path.
	 * @return the album ID, or -1 if the file isn't found.
	 */
	public static long getAlbumId(Context context, String filepath) {
		Uri baseUri = Media.EXTERNAL_CONTENT_URI;
		final String[] projection = { "album_id" };
		String selection = String.format("%s = ?", MediaColumns.DATA);
		String[] selectionArgs = new String[1];
		selectionArgs[0] = filepath;
		long albumID = -1;
		// Every matching row is read, so the last one wins. The value stays -1 when nothing
		// matches.
		Cursor cursor = context.getContentResolver().query(baseUri, projection,
				selection, selectionArgs, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				int index = cursor.getColumnIndex(AudioColumns.ALBUM_ID);
				albumID = cursor.getLong(index);
			} while (cursor.moveToNext());
		} else {
			LogHelper.debug("cursor is null or length is zero.");
		}
		if (cursor != null) {
			cursor.close();
		}
		return albumID;
	}

	/**
	 * Insert a new album art to the given albumID.
	 * 
	 * @param context
	 *            the context which executes this call.
	 * @param albumID
	 *            the album ID of the entry to the albumArtUri
	 * @param albumArtThumbPath
	 *            the new album art file path.
	 */
	public static Uri insertAlbumArt(Context context, long albumID,
			String albumArtThumbPath) {
		Uri baseUri = albumArtUri;
		ContentValues values = new ContentValues();
		values.put(AudioColumns.ALBUM_ID, albumID);
		values.put(MediaColumns.DATA, albumArtThumbPath);
		Uri newUri = null;
		try {
			// Returns null when the provider rejected the insert.
			newUri = context.getContentResolver().insert(baseUri, values);
			LogHelper.debug("newUri=" + newUri);
		} catch (IllegalArgumentException e) {
			LogHelper.error(e.getMessage());
		}
		return newUri;
	}

	/**
	 * After changing the tags of the audio file, this method should be called
	 * so that the media scanner would scan those files again and update the
	 * MediaStore database.
	 * 
	 * @param context
	 *            the activity which calls this method.
	 */
	public static void triggerMediaScan(Context context) {
		// Android 4.4 (API 19) and later refuse this broadcast from ordinary apps, so on those
		// versions the scan is only logged as unavailable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			LogHelper.info("Trigger media scan");
			Toast.makeText(
					context,
					context.getString(R.string.msg_media_scan_is_started),
					Toast.LENGTH_LONG).show();
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
					.fromFile(Environment.getExternalStorageDirectory())));
		} else {
			LogHelper.error("This feature is currently not available. Please be patient it will be back soon.");
		}
	}
}
