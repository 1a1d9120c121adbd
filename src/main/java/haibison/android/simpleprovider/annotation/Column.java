package haibison.android.simpleprovider.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a constant that holds a column name of a table.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    enum Type {INTEGER, TEXT}

    Type type();

    boolean notNull() default false;

    boolean primaryKey() default false;

    boolean hasDefaultValue() default false;

    long defaultValueAsLong() default 0;
}
