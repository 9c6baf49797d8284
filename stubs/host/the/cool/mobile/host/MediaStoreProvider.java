// Stand-in for the host's media store provider (authority "media"), backed by an in-memory SQLite
// database: audio media rows, album art rows (whose files openFile serves) and image rows.
// The start example and the tests register it with Robolectric.setupContentProvider and add the
// rows for the files they use.
package the.cool.mobile.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] TABLES = {"audio", "albumart", "images"};
    private static final String[] KEYS = {"_id", "album_id", "_id"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Even codes name a table, odd codes one row of it.
        MATCHER.addURI("media", "external/audio/media", 0);
        MATCHER.addURI("media", "external/audio/media/#", 1);
        MATCHER.addURI("media", "external/audio/albumart", 2);
        MATCHER.addURI("media", "external/audio/albumart/#", 3);
        MATCHER.addURI("media", "external/images/media", 4);
        MATCHER.addURI("media", "external/images/media/#", 5);
    }

    private SQLiteDatabase db;
    /** Every cursor that query handed out, so that a test can see whether the app closed it. */
    public final List<Cursor> cursors = new CopyOnWriteArrayList<>();

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, artist TEXT,"
                + " album TEXT, album_id INTEGER, duration INTEGER)");
        db.execSQL("CREATE TABLE albumart (album_id INTEGER PRIMARY KEY, _data TEXT)");
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT)");
        return true;
    }

    private int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return code;
    }

    /** The selection of a row URI is narrowed to that row's key. */
    private String where(Uri uri, String selection) {
        int code = match(uri);
        if (code % 2 == 0) {
            return selection;
        }
        String byKey = KEYS[code / 2] + " = " + ContentUris.parseId(uri);
        return selection == null ? byKey : "(" + selection + ") AND " + byKey;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db.query(TABLES[match(uri) / 2], projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        cursors.add(cursor);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        long id = db.replace(TABLES[code / 2], null, values);
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(TABLES[match(uri) / 2], values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(TABLES[match(uri) / 2], where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Always null, whereas Android's media provider returns the MIME type of the row or table.
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[] {"_data"}, null, null, null)) {
            if (!cursor.moveToFirst() || cursor.getString(0) == null) {
                throw new FileNotFoundException("No file for " + uri);
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }
}
