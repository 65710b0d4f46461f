package com.ralreno.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.IOException;

public class ImageUtil {

    public static int convertDipToPx(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The drawable redrawn with the paint: a paint's colour filter recolours the picture; a paint
     * without one lays its (translucent) colour over the picture's drawn parts.
     */
    public static Drawable createDrawable(Drawable d, Paint paint) {
        Bitmap src = ImageThumbUtil.getInstance().drawableToBitmap(d);
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        if (paint.getColorFilter() != null) {
            canvas.drawBitmap(src, 0, 0, paint);
        } else {
            canvas.drawBitmap(src, 0, 0, null);
            Paint over = new Paint(paint);
            over.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            canvas.drawRect(0, 0, out.getWidth(), out.getHeight(), over);
        }
        return new BitmapDrawable(null, out);
    }

    /**
     * Saves the picture to path when there are at least 10 MB free (external storage when
     * writeable, else the internal one); an existing file is kept.
     */
    public static void savePicToLocal(String path, Drawable draw) {
        long free = DeviceUtils.isExternalStorageWriteable() ? ReadStorageUtil.readSDcard()
                : ReadStorageUtil.readFileSystem();
        File f = new File(path);
        if (free < 10L * 1024 * 1024 || f.exists()) {
            return;
        }
        try {
            ImageThumbUtil.getInstance().writeImageToLocal(path,
                    ImageThumbUtil.getInstance().drawableToBitmap(draw));
        } catch (IOException e) {
            Log.e(Constants.LOG_TAG, e.getMessage(), e);
        }
    }
}
