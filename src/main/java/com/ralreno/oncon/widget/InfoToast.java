package com.ralreno.oncon.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.chewutong.R;

/**
 * The app's toast: the message on its own rounded panel, placed where the caller asks.
 */
public class InfoToast extends Toast {

    public InfoToast(Context context) {
        super(context);
    }

    /** duration: Toast.LENGTH_SHORT or Toast.LENGTH_LONG. */
    public static Toast makeText(Context context, CharSequence text, int gravity, int xOffset, int yOffset,
            int duration) {
        InfoToast toast = new InfoToast(context);
        View view = LayoutInflater.from(context).inflate(R.layout.info_toast, null);
        ((TextView) view.findViewById(R.id.info_toast_text)).setText(text);
        toast.setView(view);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.setDuration(duration);
        return toast;
    }

    /** Centred on the screen. */
    public static Toast makeText(Context context, CharSequence text, int duration) {
        return makeText(context, text, android.view.Gravity.CENTER, 0, 0, duration);
    }
}
