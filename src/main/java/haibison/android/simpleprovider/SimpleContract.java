/*
 * Turns the annotations on a provider's table types into content URIs, using the authority that
 * the manifest gives the provider, and into CREATE TABLE statements built from a table's Column
 * fields. SimpleProvider runs buildSqlCreator for each Table type when it creates its database,
 * and callers such as the player service get their query URIs from getContentUri.
 */
package haibison.android.simpleprovider;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import haibison.android.simpleprovider.annotation.Column;
import haibison.android.simpleprovider.annotation.Table;
import haibison.android.underdogs.NonNull;
import haibison.android.underdogs.Nullable;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SimpleContract {

    /**
     * @return content://&lt;authority that the manifest gives the provider&gt;/&lt;table&gt;.
     */
    @NonNull
    public static Uri getContentUri(@NonNull Context context, @NonNull Class<? extends SimpleProvider> provider, @NonNull Class<?> table) {
        try {
            // The authority comes from the installed provider's info. A provider missing from the
            // manifest raises NameNotFoundException, which is rethrown as
            // IllegalArgumentException.
            String authority = context.getPackageManager().getProviderInfo(new ComponentName(context, provider), 0).authority;
            return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
                    .appendPath(table.getAnnotation(Table.class).value()).build();
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(provider + " is not in the manifest", e);
        }
    }

    @NonNull
    public static Uri getContentItemUri(@NonNull Context context, @NonNull Class<? extends SimpleProvider> provider, @NonNull Class<?> table, long id) {
        // Adds the row id as a second path segment, the item form that SimpleProvider narrows by
        // _ID.
        return ContentUris.withAppendedId(getContentUri(context, provider, table), id);
    }

    /**
     * @param tableName the table's name, or {@code null} for the one that its {@link Table} gives.
     * @return the CREATE TABLE statement of the table's {@link Column} fields, inherited ones too.
     */
    @NonNull
    public static String buildSqlCreator(@NonNull Class<?> table, @Nullable String tableName) {
        Map<String, String> columns = new LinkedHashMap<>();
        // getFields includes inherited public fields, so BaseTable._ID joins every table that
        // extends it. The LinkedHashMap keeps the columns in the order first seen.
        for (Field field : table.getFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column == null)
                continue;
            String name;
            try {
                name = (String) field.get(null);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            // A name seen before is skipped, so a column that is inherited and also redeclared
            // appears once.
            if (columns.containsKey(name))
                continue;
            // For example, INTEGER with primaryKey and notNull gives "INTEGER PRIMARY KEY NOT
            // NULL", and hasDefaultValue with 0 adds " DEFAULT 0".
            StringBuilder definition = new StringBuilder(column.type().name());
            if (column.primaryKey())
                definition.append(" PRIMARY KEY");
            if (column.notNull())
                definition.append(" NOT NULL");
            if (column.hasDefaultValue())
                definition.append(" DEFAULT ").append(column.defaultValueAsLong());
            columns.put(name, definition.toString());
        }

        StringBuilder sql = new StringBuilder("CREATE TABLE ")
                .append(tableName != null ? tableName : table.getAnnotation(Table.class).value()).append(" (");
        for (Map.Entry<String, String> column : columns.entrySet())
            sql.append(column.getKey()).append(' ').append(column.getValue()).append(", ");
        // Cuts the ", " left after the last column before the closing parenthesis is added.
        sql.setLength(sql.length() - 2);
        return sql.append(")").toString();
    }
}
