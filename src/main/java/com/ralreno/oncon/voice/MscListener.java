package com.ralreno.oncon.voice;

/**
 * Told the text that speech recognition (IflytekMscManager.startRecognizer) heard.
 */
public interface MscListener {
	void RecognizerBack(String text);
}
