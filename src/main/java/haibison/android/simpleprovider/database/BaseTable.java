package haibison.android.simpleprovider.database;

import android.provider.BaseColumns;

import haibison.android.simpleprovider.annotation.Column;

public interface BaseTable {

    /** The row id: item URIs select rows by it. */
    @Column(primaryKey = true, notNull = true, type = Column.Type.INTEGER)
    String _ID = BaseColumns._ID;
}
