/*
 * Draws a green sound-wave bitmap as a bar whose height follows the louder of a playback level and
 * a mic level, each on a 0 to 10 scale. Both constructors fix the full bar height at 70 dp and its
 * width at the screen width minus 20 dp. setSound then moves the destination top and the source
 * bottom together and redraws, and onDraw paints that slice.
 */
package com.ralreno.oncon.app.im.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.ImageUtil;

public class SoundWaveView extends View {
	
	Bitmap bitmap ;
	Rect src ;
	Rect dst ;
	
	int ww ;
	int h ;
	int w ;

	public SoundWaveView(Context context) {
		super(context);
		
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.soundwave_green);
		h = ImageUtil.convertDipToPx(context, 70);
		w = bitmap.getWidth();
		
		 dst = new Rect();
		src = new Rect();
		
		// The context must be an Activity, or the cast throws ClassCastException.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		ww = dm.widthPixels -ImageUtil.convertDipToPx(context, 20);
		
		src.top = 0; 
		src.left = 0; 
		src.right = w ;
		
		dst.left = 0;
		dst.bottom = h ;
		dst.right = ww;
	}
	
	public SoundWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);

		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.soundwave_green);
		h = ImageUtil.convertDipToPx(context, 70);
		w = bitmap.getWidth();

		dst = new Rect();
		src = new Rect();

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		ww = dm.widthPixels - ImageUtil.convertDipToPx(context, 20);

		src.top = 0;
		src.left = 0;
		src.right = w;

		dst.left = 0;
		dst.bottom = h;
		dst.right = ww;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(bitmap, src, dst, null);
	}
	
	public void setSound(float playback, float mic) {
		System.out.println("===========playback:" + playback + ",mic:" + mic);
		if(playback >=10 || mic>=10){
			dst.top = 0;
		}else{
			// the louder of the two levels (0..10) sets the visible wave height
			if(playback >= mic){
				// With h 140, playback 7.5 and mic 3, the cast truncates 2.5 to 2, so top =
				// 2*140/10 = 28.
				dst.top = (int) (10-playback)*h/10 ;
			}else{
				dst.top = (int) (10-mic)*h/10 ;
			}
		}
		// With top 28, bitmap rows 0 to 112 stretch into screen rows 28 to 140.
		src.bottom = h - dst.top ;
		invalidate();
	}

}
