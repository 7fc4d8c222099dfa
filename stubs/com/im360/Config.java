/*
 * Stand-in for the im360 360-degree video SDK's Config, which ships native libraries and is
 * not served by the package registries: it keeps no orientation.
 */
package com.im360;

import android.view.Window;

public class Config {

    public static void saveDefaultOrientation(Window window) {
    }
}
