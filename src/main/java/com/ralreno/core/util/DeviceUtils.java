package com.ralreno.core.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Facts about the device: storage, screen, network address and an id.
 */
public class DeviceUtils {

    public static boolean isExternalStorageWriteable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isInteractive();
    }

    /** The first IPv4 address that is not the loopback, or "" when there is none. */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (!addr.isLoopbackAddress() && addr.getAddress().length == 4) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(Constants.LOG_TAG, e.getMessage(), e);
        }
        return "";
    }

    /** An id of this device made from its build facts: 32 hex digits, the same on every call. */
    public static String getUDID() {
        String facts = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT + Build.FINGERPRINT;
        return MD5.bytes2hex(MD5.md5(facts.getBytes()));
    }

    /** Puts a ".nomedia" file in the app's folder so its pictures stay out of the gallery. */
    public static void mkNoMediaFile(Context context) {
        File dir = isExternalStorageWriteable()
                ? new File(Environment.getExternalStorageDirectory(), context.getPackageName())
                : new File(context.getFilesDir(), context.getPackageName());
        try {
            if (dir.isDirectory() || dir.mkdirs()) {
                new File(dir, ".nomedia").createNewFile();
            }
        } catch (IOException e) {
            Log.e(Constants.LOG_TAG, e.getMessage(), e);
        }
    }
}
