package com.ralreno.oncon.app.im.util;

import android.os.Environment;

/** Folders on the external storage where the IM part keeps downloaded files. */
public class IMConstants {

	private static final String BASE = Environment.getExternalStorageDirectory() + "/com.ralreno.chewutong/oncon/";

	public static final String PATH_FACE_PICTURE = BASE + "face/";
	public static final String PATH_NEWS_PICTURE = BASE + "news/";
	public static final String NEW_VERSIONAPK_SAVEPATH = BASE + "apk/";
}
