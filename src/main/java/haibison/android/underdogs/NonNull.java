package haibison.android.underdogs;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marker for readers and lint tools; it has no effect at run time.
 */
@Retention(RetentionPolicy.CLASS)
public @interface NonNull {
}
