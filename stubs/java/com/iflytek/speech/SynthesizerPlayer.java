/*
 * Stand-in for iFlytek's speech SDK (MSC), an outside service that is not rebuilt here.
 * Speaks nothing: playText reports the start, the whole text buffered and played, and the end.
 */
package com.iflytek.speech;

import android.content.Context;

public class SynthesizerPlayer {
	public static SynthesizerPlayer createSynthesizerPlayer(Context context, String params) {
		return new SynthesizerPlayer();
	}

	public void setVoiceName(String name) {
	}

	public void setSpeed(int speed) {
	}

	public void setVolume(int volume) {
	}

	public void playText(String text, String params, SynthesizerPlayerListener listener) {
		int end = text == null ? 0 : text.length();
		listener.onBufferPercent(100, 0, end);
		listener.onPlayBegin();
		listener.onPlayPercent(100, 0, end);
		listener.onEnd(null);
	}
}
