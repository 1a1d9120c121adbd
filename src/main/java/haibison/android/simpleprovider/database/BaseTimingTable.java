package haibison.android.simpleprovider.database;

/**
 * A table whose rows are timed; each such table declares its own time columns.
 */
public interface BaseTimingTable extends BaseTable {
}
