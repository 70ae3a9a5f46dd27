/*
 * Stand-in for the phone's MediaStore (the "media" content provider), which Robolectric does not
 * have: images and videos as rows in SQLite with their files under the app's external files
 * folder. It keeps the columns GalleryHelper reads and writes; pending rows are hidden from
 * queries, as on Android 11 and later.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT, relative_path TEXT, "
            + "_data TEXT, date_added INTEGER, is_pending INTEGER DEFAULT 0, _size INTEGER DEFAULT 0, "
            + "duration INTEGER, resolution TEXT, mime_type TEXT";
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "mediastore.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE images (" + COLUMNS + ")");
                db.execSQL("CREATE TABLE video (" + COLUMNS + ")");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** content://media/external/{images|video}/media[/id] */
    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 3 || !(segments.get(1).equals("images") || segments.get(1).equals("video"))) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return segments.get(1);
    }

    private static String id(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() > 3 ? segments.get(3) : null;
    }

    /** Adds "_id = ?" for an item uri to the caller's selection. */
    private static String where(Uri uri, String selection) {
        if (id(uri) == null) {
            return selection;
        }
        return selection == null ? "_id = ?" : "(" + selection + ") AND _id = ?";
    }

    private static String[] whereArgs(Uri uri, String[] args) {
        if (id(uri) == null) {
            return args;
        }
        int n = args == null ? 0 : args.length;
        String[] all = new String[n + 1];
        if (n > 0) {
            System.arraycopy(args, 0, all, 0, n);
        }
        all[n] = id(uri);
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String visible = selection == null ? "is_pending = 0" : "(" + selection + ") AND is_pending = 0";
        return helper.getReadableDatabase().query(table(uri), projection, where(uri, visible), whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return table(uri).equals("images") ? "image/jpeg" : "video/mp4";
    }

    /** A row with relative_path and _display_name gets its file there; else _data names it. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String name = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        String relative = row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        if (!row.containsKey(MediaStore.MediaColumns.DATA) && name != null) {
            // When the caller gives no _data, the file is placed under the app's external files
            // folder, not shared storage as in MediaStore. A second row with the same display name
            // and path is pointed at that same file here, whereas MediaStore gives it a new unique
            // file name.
            File dir = new File(getContext().getExternalFilesDir(null), relative == null ? "" : relative);
            dir.mkdirs();
            row.put(MediaStore.MediaColumns.DATA, new File(dir, name).getAbsolutePath());
        }
        if (name == null && row.containsKey(MediaStore.MediaColumns.DATA)) {
            row.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(row.getAsString(MediaStore.MediaColumns.DATA)).getName());
        }
        row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        // The stored mime type is fixed per table, image/jpeg or video/mp4, and replaces any
        // MIME_TYPE the caller passed. MediaStore instead keeps a given type or takes it from the
        // file extension.
        row.put(MediaStore.MediaColumns.MIME_TYPE, getType(uri));
        fillSize(row);
        long id = helper.getWritableDatabase().insert(table(uri), null, row);
        return id < 0 ? null : ContentUris.withAppendedId(Uri.parse("content://media/external/" + table(uri) + "/media"), id);
    }

    private static void fillSize(ContentValues row) {
        String data = row.getAsString(MediaStore.MediaColumns.DATA);
        if (data != null) {
            row.put(MediaStore.MediaColumns.SIZE, new File(data).length());
        }
    }

    /** Every update also reads the file's size again, since the file is written after insert. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = db.update(table(uri), values, where(uri, selection), whereArgs(uri, selectionArgs));
        try (Cursor cursor = db.query(table(uri), new String[]{"_id", "_data"}, where(uri, selection), whereArgs(uri, selectionArgs), null, null, null)) {
            while (cursor.moveToNext()) {
                if (cursor.getString(1) != null) {
                    ContentValues size = new ContentValues();
                    size.put(MediaStore.MediaColumns.SIZE, new File(cursor.getString(1)).length());
                    db.update(table(uri), size, "_id = ?", new String[]{cursor.getString(0)});
                }
            }
        }
        return count;
    }

    /** Deletes the rows and their files. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try (Cursor cursor = db.query(table(uri), new String[]{"_data"}, where(uri, selection), whereArgs(uri, selectionArgs), null, null, null)) {
            while (cursor.moveToNext()) {
                if (cursor.getString(0) != null) {
                    new File(cursor.getString(0)).delete();
                }
            }
        }
        return db.delete(table(uri), where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = helper.getReadableDatabase().query(table(uri), new String[]{"_data"}, where(uri, null), whereArgs(uri, null), null, null, null)) {
            if (!cursor.moveToFirst() || cursor.getString(0) == null) {
                throw new FileNotFoundException(uri.toString());
            }
            File file = new File(cursor.getString(0));
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }
}
