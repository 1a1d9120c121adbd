/*
 * Joins values with single spaces; an empty first value adds no space, since the separator depends
 * on the builder's length.
 */
package haibison.android.simpleprovider.utils;

public final class Strings {

    /**
     * @return the values joined with single spaces.
     */
    public static String join(Object... values) {
        StringBuilder result = new StringBuilder();
        for (Object value : values) {
            if (result.length() > 0)
                result.append(' ');
            // For example, join(1, "a") gives "1 a".
            result.append(value);
        }
        return result.toString();
    }
}
