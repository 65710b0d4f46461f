package com.ralreno.oncon.api.core.im.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;

/** Image thumbnails for the chat: scaled-down JPEG files and centre-cropped bitmaps. */
public class ThumbnailUtils {

	/** Longest side of a thumbnail of each kind: 1 (mini) and 3 (micro), as Android's kinds. */
	private static int maxSide(int kind) {
		return kind == 3 ? 96 : 512;
	}

	/**
	 * Writes a JPEG thumbnail of srcPath to destPath (they may be the same file), scaled so its
	 * longest side is at most the kind's size; square crops it to a centred square.
	 */
	public static boolean createImageThumbnail(String destPath, String srcPath, int kind, boolean square) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, o);
		if (o.outWidth <= 0 || o.outHeight <= 0) {
			return false;
		}
		int max = maxSide(kind);
		o.inSampleSize = 1;
		while (Math.max(o.outWidth, o.outHeight) / (o.inSampleSize * 2) >= max) {
			o.inSampleSize *= 2;
		}
		o.inJustDecodeBounds = false;
		Bitmap b = BitmapFactory.decodeFile(srcPath, o);
		if (b == null) {
			return false;
		}
		float scale = Math.min(1f, (float) max / Math.max(b.getWidth(), b.getHeight()));
		int w = Math.max(1, Math.round(b.getWidth() * scale));
		int h = Math.max(1, Math.round(b.getHeight() * scale));
		Bitmap t = square ? extractThumbnail(b, Math.min(w, h), Math.min(w, h)) : Bitmap.createScaledBitmap(b, w, h, true);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(destPath);
			return t.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (out != null) out.close();
			} catch (Exception e) {
			}
		}
	}

	/** The bitmap scaled to cover width x height and cropped to it around the centre. */
	public static Bitmap extractThumbnail(Bitmap source, int width, int height) {
		return android.media.ThumbnailUtils.extractThumbnail(source, width, height);
	}
}
