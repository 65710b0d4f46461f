/*
 * Stand-in for iFlytek's speech SDK (MSC), an outside service that is not rebuilt here.
 * An error that ends a recognition or synthesis session (null means it ended well).
 */
package com.iflytek.speech;

public class SpeechError extends Exception {
	public SpeechError(String message) {
		super(message);
	}
}
