/*
 * Stand-in for iFlytek's speech SDK (MSC), an outside service that is not rebuilt here.
 */
package com.iflytek.speech;

public interface SynthesizerPlayerListener {
	void onPlayBegin();

	void onPlayPaused();

	void onPlayResumed();

	void onPlayPercent(int percent, int beginPos, int endPos);

	void onBufferPercent(int percent, int beginPos, int endPos);

	void onEnd(SpeechError error);
}
