/*
 * Stand-in for iFlytek's speech SDK (MSC), an outside service that is not rebuilt here.
 * Instead of listening, the dialog takes the words typed into its field: its button hands them back
 * as one result ending in a full stop, as the engine ends a sentence, then ends the session; the
 * cancel button ends it with an error.
 */
package com.iflytek.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public class RecognizerDialog {
	private final AlertDialog dialog;
	private final EditText input;
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, String params) {
		input = new EditText(context);
		dialog = new AlertDialog.Builder(context).setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
						results.add(new RecognizerResult(input.getText() + "\u3002"));
						listener.onResults(results, true);
						listener.onEnd(null);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						listener.onEnd(new SpeechError("cancelled"));
					}
				}).create();
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	public void setEngine(String engine, String params, String grammar) {
	}

	public void setSampleRate(SpeechConfig.RATE rate) {
	}

	public void show() {
		dialog.show();
	}
}
