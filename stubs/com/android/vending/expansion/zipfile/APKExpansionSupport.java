/*
 * Stand-in for the Play expansion-file zip library's APKExpansionSupport, which the package
 * registries don't serve: a small replacement written from this app's callers.
 */
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {

    /**
     * Opens the app's expansion files that exist, <external storage>/Android/obb/PACKAGE/
     * main.MAIN.PACKAGE.obb and, when patchVersion is above 0, patch.PATCH.PACKAGE.obb, whose
     * entries override the main file's. With neither present the result has no entries.
     */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
            throws IOException {
        String packageName = ctx.getPackageName();
        File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
        ZipResourceFile expansionFile = new ZipResourceFile();
        expansionFile.addPatchFile(new File(obbDir, "main." + mainVersion + "." + packageName + ".obb"));
        if (patchVersion > 0) {
            expansionFile.addPatchFile(new File(obbDir, "patch." + patchVersion + "." + packageName + ".obb"));
        }
        return expansionFile;
    }
}
