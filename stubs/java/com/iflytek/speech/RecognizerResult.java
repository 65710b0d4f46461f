/*
 * Stand-in for iFlytek's speech SDK (MSC), an outside service that is not rebuilt here.
 * One recognition result: the text heard.
 */
package com.iflytek.speech;

public class RecognizerResult {
	public String text;

	public RecognizerResult(String text) {
		this.text = text;
	}
}
