/*
 * Stand-in for iFlytek's speech SDK (MSC), an outside service that is not rebuilt here.
 */
package com.iflytek.speech;

public class SpeechConfig {
	public enum RATE {
		rate8k, rate16k
	}
}
