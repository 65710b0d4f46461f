package com.ralreno.core.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * Free space, in bytes, where the app keeps its files.
 */
public class ReadStorageUtil {

    /** Free bytes on the external storage, 0 when it is not mounted. */
    public static long readSDcard() {
        if (!DeviceUtils.isExternalStorageWriteable()) {
            return 0;
        }
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
    }

    /** Free bytes on the internal data partition. */
    public static long readFileSystem() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }
}
