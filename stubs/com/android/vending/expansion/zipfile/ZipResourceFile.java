/*
 * Stand-in for the Play expansion-file zip library's ZipResourceFile, which the package
 * registries don't serve: a small replacement on java.util.zip, written from this app's callers.
 */
package com.android.vending.expansion.zipfile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {

    /** One entry of an expansion zip: its name and the zip that holds it. */
    public static final class ZipEntryRO {
        public final String mFileName;
        final File mZipFile;

        ZipEntryRO(File zipFile, String fileName) {
            mZipFile = zipFile;
            mFileName = fileName;
        }
    }

    private final Map<String, ZipEntryRO> mEntries = new LinkedHashMap<String, ZipEntryRO>();

    /** Adds the entries of a zip where it exists; an entry of the same name is replaced. */
    void addPatchFile(File zipFile) throws IOException {
        if (!zipFile.isFile()) {
            return;
        }
        try (ZipFile zip = new ZipFile(zipFile)) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                String name = e.nextElement().getName();
                mEntries.put(name, new ZipEntryRO(zipFile, name));
            }
        }
    }

    public ZipEntryRO[] getAllEntries() {
        return mEntries.values().toArray(new ZipEntryRO[0]);
    }

    /** Streams one entry by name; closing the stream closes its zip. */
    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntryRO entry = mEntries.get(assetPath);
        if (entry == null) {
            throw new FileNotFoundException(assetPath);
        }
        final ZipFile zip = new ZipFile(entry.mZipFile);
        return new FilterInputStream(zip.getInputStream(zip.getEntry(assetPath))) {
            @Override
            public void close() throws IOException {
                super.close();
                zip.close();
            }
        };
    }
}
