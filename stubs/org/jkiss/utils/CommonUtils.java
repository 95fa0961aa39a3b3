// Stand-in for the host application.
package org.jkiss.utils;

public class CommonUtils {
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static String toString(Object value) {
        return toString(value, "");
    }

    public static String toString(Object value, String def) {
        return value == null ? def : value.toString();
    }
}
