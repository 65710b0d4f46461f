package com.ralreno.oncon.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ralreno.chewutong.R;

/**
 * A spinner with a message, shown while the app waits for the server.
 */
public class InfoProgressDialog extends Dialog {

    private final TextView message;

    public InfoProgressDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.info_progress_dialog);
        message = (TextView) findViewById(R.id.info_progress_message);
    }

    public void setMessage(CharSequence text) {
        message.setText(text);
    }
}
