package haibison.android.simpleprovider.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a type, nested in a provider class, that describes one of its tables.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {

    /** The table name. */
    String value();

    /** The database version that added the table. */
    int since() default 1;

    /** Used by queries that give no sort order. */
    String defaultSortOrder() default "";
}
