/*
 * Stand-in for the im360 360-degree video SDK's LibraryUtil, which ships native libraries and
 * is not served by the package registries: there are no libraries to load.
 */
package com.im360.util;

public class LibraryUtil {

    public static void loadLibs() {
    }
}
