package com.ralreno.oncon.data;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * A head picture loaded for a mobile, with the view it is to be shown in.
 */
public class HeadPicData {
	public String mobile;
	public ImageView iv;
	public Bitmap bm;
}
