/*
 * Image view whose setMessage shows the snap_display drawable when a file exists at the message's
 * image path, and snap_hide otherwise, so it signals whether the snapped picture is on disk.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.FileCore;
import com.ralreno.oncon.api.SIXmppMessage;

public class MsgSnapPicView extends ImageView {

    public MsgSnapPicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MsgSnapPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MsgSnapPicView(Context context) {
        super(context);
    }

    public void setMessage(SIXmppMessage message) {
        String imagepath = message.getImagePath();
        if (FileCore.isExists(imagepath)) {
        	setImageResource(R.drawable.snap_display);
        }else{
        	setImageResource(R.drawable.snap_hide);
        }
    }

}
