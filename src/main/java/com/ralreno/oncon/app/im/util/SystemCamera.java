package com.ralreno.oncon.app.im.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * The system camera and gallery for the chat screens: where a capture is written and where the
 * picture prepared from a picked file goes.
 */
public class SystemCamera {

	public static final String PHOTO_DIC = Environment.getExternalStorageDirectory()
			+ "/com.ralreno.chewutong/oncon/photo/";

	private static String captureFilePath = PHOTO_DIC + "capture.jpg";

	/** Starts the camera writing to a new capture file; the result comes back with requestCode. */
	public static void takePhoto(Activity activity, int requestCode) {
		new File(PHOTO_DIC).mkdirs();
		captureFilePath = PHOTO_DIC + "capture_" + System.currentTimeMillis() + ".jpg";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(captureFilePath)));
		activity.startActivityForResult(intent, requestCode);
	}

	/** Starts the gallery to pick one picture; the result comes back with requestCode. */
	public static void pickPhoto(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/** The file of the last capture started. */
	public static String getCaptureFilePath() {
		return captureFilePath;
	}

	/** Where the picture prepared from the picked file is written: the photo folder, same name. */
	public static String getPicturePath(String filePath) {
		new File(PHOTO_DIC).mkdirs();
		return PHOTO_DIC + new File(filePath).getName();
	}
}
