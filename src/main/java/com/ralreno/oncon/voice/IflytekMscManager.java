/*
 * Wraps a speech library's recognition dialog and text-to-speech player for one Context, reporting
 * recognized text to a MscListener. startRecognizer clears the collected text and shows a fresh
 * dialog with this object as its listener. Each onResults call appends the newest result and
 * reports the text so far. onEnd reports the final text once, if there was no error.
 * startSynthesizer creates the player on first use and reuses it after that.
 */
package com.ralreno.oncon.voice;

import android.content.Context;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerPlayer;
import com.iflytek.speech.SynthesizerPlayerListener;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.ralreno.chewutong.R;

import java.util.ArrayList;

public class IflytekMscManager implements RecognizerDialogListener,SynthesizerPlayerListener {
	
	private SynthesizerPlayer mSynthesizerPlayer;
	private static IflytekMscManager iflytekMscManager;
	private Context mContext;
	private MscListener mMscListener;
	/**
	 * Accumulates recognition results between startRecognizer and onEnd.
	 */
	private String text = "";
	/**
	 * Set when a dialog is shown and cleared by the first onEnd, so any later onEnd does nothing.
	 */
	private boolean mRecognizing = false;
	public IflytekMscManager(Context context) {
		mContext = context;
	}

	public void startRecognizer(MscListener mscListener) {
		mMscListener = mscListener;
		text = "";
		mRecognizing = true;
		RecognizerDialog iatDialog = new RecognizerDialog(mContext, "appid="
				+ mContext.getString(R.string.iflytek_app_id));
		iatDialog.setListener(this);
		iatDialog.setEngine("sms",null, null);
		iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
		iatDialog.show();
	}

	public void startSynthesizer(String text) {
		if(mSynthesizerPlayer==null){
			mSynthesizerPlayer = SynthesizerPlayer.createSynthesizerPlayer(
					mContext,
					"appid=" + mContext.getString(R.string.iflytek_app_id));
		}
		// Voice, speed and volume are reapplied on every call, so they still hold when the player
		// is reused.
		mSynthesizerPlayer.setVoiceName("xiaoyu");
		mSynthesizerPlayer.setSpeed(50);
		mSynthesizerPlayer.setVolume(50);
		mSynthesizerPlayer.playText(text, null,this);		
	}
	
	@Override
	public void onEnd(SpeechError error) {
		if(!mRecognizing){
			return;
		}
		mRecognizing = false;
		if(error == null){
			mMscListener.RecognizerBack(text);
		}	
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		// Only the first result in each batch is used. After appending, the last character is
		// dropped and the shortened text is kept: an empty text plus the result "hi." becomes
		// "hi." and is stored and reported as "hi".
		if (results.size() >= 1) {
			text = text + results.get(0).text;
			if(text.length()>=1){
				text = text.substring(0, text.length() - 1);
				mMscListener.RecognizerBack(text);
			}
		} else {
			mMscListener.RecognizerBack("");
		}
	}

	 @Override
	    public void onPlayBegin() {

	    }

	    @Override
	    public void onPlayPaused() {

	    }

	    @Override
	    public void onPlayPercent(int percent, int beginPos, int endPos) {
	    }

	    @Override
	    public void onPlayResumed() {

	    }

	    @Override
	    public void onBufferPercent(int percent, int beginPos, int endPos) {
	    }

}
