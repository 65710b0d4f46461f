package com.ralreno.core.util;

import android.content.Context;

import com.ralreno.core.network.HttpDownload;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Files on storage: checks, listings, downloads and the app's assets.
 */
public class FileCore {

    public static boolean isExists(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    /** The text after the name's last ".", "" when it has none. */
    public static String getSuffix(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** The folder's entries sorted by name, ignoring case; null when it cannot be listed. */
    public static File[] listSortedFiles(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                public int compare(File a, File b) {
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
        }
        return files;
    }

    /** Fetches url into path; true when the whole file arrived. */
    public static boolean download(String path, String url) {
        return HttpDownload.downLoad(url, path, 0, null);
    }

    /** The text of an asset file of the running app, "" when it cannot be read. */
    public static String getFromAssets(String fileName) {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            InputStream in = app.getAssets().open(fileName);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(Constants.LOG_TAG, e.getMessage(), e);
            return "";
        }
    }
}
