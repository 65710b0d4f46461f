package com.ralreno.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures to and from files.
 */
public class ImageThumbUtil {

    private static final ImageThumbUtil INSTANCE = new ImageThumbUtil();

    public static ImageThumbUtil getInstance() {
        return INSTANCE;
    }

    /** The picture in the file; null when it cannot be decoded. */
    public Bitmap loadImageFromFile(String path) throws IOException {
        if (!new File(path).isFile()) {
            throw new IOException("no file " + path);
        }
        return BitmapFactory.decodeFile(path);
    }

    /** Writes the picture to path (PNG for ".png", else JPEG), making its folder if needed. */
    public void writeImageToLocal(String path, Bitmap bitmap) throws IOException {
        File f = new File(path);
        File dir = f.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        // written beside it and then moved in, so that a reader never finds half a picture
        File part = new File(path + ".part");
        FileOutputStream out = new FileOutputStream(part);
        try {
            boolean png = path.toLowerCase().endsWith(".png");
            if (!bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, png ? 100 : 90, out)) {
                throw new IOException("cannot encode " + path);
            }
        } finally {
            out.close();
        }
        if (!part.renameTo(f)) {
            throw new IOException("cannot write " + path);
        }
    }

    public Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
