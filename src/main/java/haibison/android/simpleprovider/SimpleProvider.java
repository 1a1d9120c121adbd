/*
 * Serves one SQLite database through a ContentProvider, with tables found by reflection on the
 * subclass's public nested Table types. Each call maps its URI to a table with getTable and opens
 * the database lazily through getDatabase. Item URIs are narrowed to one row by _ID, and writes
 * that change rows notify observers of the URI, which is where queries register their cursors. The
 * open helper is the only shared state: getDatabase is synchronized and rebuilds the helper
 * whenever getDatabaseFileName returns a new name.
 */
package haibison.android.simpleprovider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import haibison.android.simpleprovider.annotation.Table;
import haibison.android.simpleprovider.database.BaseTable;
import haibison.android.underdogs.NonNull;

import java.util.List;

/**
 * A content provider over one SQLite database, whose tables are the provider class's nested
 * {@link Table} types. URIs: content://&lt;authority&gt;/&lt;table&gt;[/&lt;row id&gt;].
 */
public abstract class SimpleProvider extends ContentProvider {

    private SQLiteOpenHelper helper;

    /** Asked each time the database is opened, so a changed name switches files. */
    protected abstract String getDatabaseFileName();

    protected abstract int getDatabaseVersion();

    /**
     * Called on a database older than {@link #getDatabaseVersion()}. The base does nothing.
     */
    protected void onDatabaseUpgrade(@NonNull SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public boolean onCreate() {
        // Returns at once, because nothing is opened until the first query or write.
        return true;
    }

    private synchronized SQLiteDatabase getDatabase() {
        String name = getDatabaseFileName();
        // For example, if the name changes from "a.db" to "b.db", the a.db helper is closed and a
        // helper for b.db is made. Its tables are created if that file is new.
        if (helper == null || !name.equals(helper.getDatabaseName())) {
            if (helper != null)
                helper.close();
            helper = new SQLiteOpenHelper(getContext(), name, null, getDatabaseVersion()) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // getClasses returns only public member types, so a non-public Table type gets
                    // no table.
                    for (Class<?> type : SimpleProvider.this.getClass().getClasses())
                        if (type.isAnnotationPresent(Table.class))
                            db.execSQL(SimpleContract.buildSqlCreator(type, null));
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    onDatabaseUpgrade(db, oldVersion, newVersion);
                }
            };
        }
        // getWritableDatabase runs onCreate or onUpgrade on first open, so these also run inside
        // the synchronized method.
        return helper.getWritableDatabase();
    }

    private Table getTable(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // One segment names the table and two add a row id. Any other shape, or an unknown table
        // name, throws IllegalArgumentException.
        if (segments.size() == 1 || segments.size() == 2)
            for (Class<?> type : getClass().getClasses()) {
                Table table = type.getAnnotation(Table.class);
                if (table != null && table.value().equals(segments.get(0)))
                    return table;
            }
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    private static boolean isItem(Uri uri) {
        return uri.getPathSegments().size() == 2;
    }

    /** Narrows the selection to the row id of an item URI. */
    private static String selection(Uri uri, String selection) {
        // For example, selection "name=?" on <table>/7 becomes "(name=?) AND (_id=?)", and
        // selectionArgs appends "7" after the caller's args to match.
        return isItem(uri) ? DatabaseUtils.concatenateWhere(selection, BaseTable._ID + "=?") : selection;
    }

    private static String[] selectionArgs(Uri uri, String[] selectionArgs) {
        // parseId reads the last path segment, and a non-numeric segment throws
        // NumberFormatException.
        return isItem(uri) ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{String.valueOf(ContentUris.parseId(uri))}) : selectionArgs;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return (isItem(uri) ? ContentResolver.CURSOR_ITEM_BASE_TYPE : ContentResolver.CURSOR_DIR_BASE_TYPE)
                + "/vnd." + uri.getAuthority() + "." + getTable(uri).value();
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Table table = getTable(uri);
        // The table's default order applies only when the caller gives none.
        if (TextUtils.isEmpty(sortOrder) && !table.defaultSortOrder().isEmpty())
            sortOrder = table.defaultSortOrder();
        Cursor cursor = getDatabase().query(table.value(), projection, selection(uri, selection), selectionArgs(uri, selectionArgs), null, null, sortOrder);
        // Lets the notifyChange calls of later writes to this URI reach observers of this cursor.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        if (isItem(uri))
            throw new IllegalArgumentException("Insert into an item URI: " + uri);
        long id = getDatabase().insert(getTable(uri).value(), null, values);
        // insert returns -1 on failure, and then no notification is sent and null is returned.
        if (id < 0)
            return null;
        notifyChange(uri);
        // For example, <table> with new id 12 gives <table>/12.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = getDatabase().update(getTable(uri).value(), values, selection(uri, selection), selectionArgs(uri, selectionArgs));
        if (count > 0)
            notifyChange(uri);
        return count;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        int count = getDatabase().delete(getTable(uri).value(), selection(uri, selection), selectionArgs(uri, selectionArgs));
        if (count > 0)
            notifyChange(uri);
        return count;
    }
}
