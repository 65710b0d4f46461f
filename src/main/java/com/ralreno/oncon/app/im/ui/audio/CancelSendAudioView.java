package com.ralreno.oncon.app.im.ui.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.ralreno.chewutong.R;

/**
 * Shown instead of the microphone while the finger is over it after a drag: letting go there
 * throws the recording away.
 */
public class CancelSendAudioView extends TextView {

	public CancelSendAudioView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setText(R.string.record_cancel_tip);
		setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cancel_send_audio, 0, 0);
	}
}
