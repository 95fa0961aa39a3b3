// Stand-in for the host application.
package org.jkiss.dbeaver.utils;

public class GeneralUtils {
    public static String getProductName() {
        return "Host Application";
    }

    public static String getProductVersion() {
        return "1.0.0";
    }
}
