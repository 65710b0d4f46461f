package com.ralreno.oncon.app.im.util;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.ralreno.chewutong.R;

/**
 * Tells the user when the external storage, where the IM part keeps its pictures, is not there.
 */
public class ExternalStorageUtil {

	public static boolean isMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Shows a toast when the external storage is missing; returns whether it is there. */
	public static boolean show(Context context) {
		boolean mounted = isMounted();
		if (!mounted && context != null) {
			Toast.makeText(context, R.string.moreapp_sdcard_not_exist, Toast.LENGTH_SHORT).show();
		}
		return mounted;
	}
}
