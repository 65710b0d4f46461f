/*
 * Pairs a picture with a recorded voice note. Pressing the record button starts an IlbcRecorder
 * writing a new .caf file in the temp folder, and releasing or cancelling stops it. The recorder's
 * complete callback, posted to the UI thread, keeps the recording only if its duration reaches
 * 1000 and the file exists. Keeping it shows the play button and enables send, which returns both
 * paths; onDestroy stops playback and recording.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.googlecode.fenravia.IlbcPlayer;
import com.googlecode.fenravia.IlbcRecorder;
import com.ralreno.chewutong.R;
import com.ralreno.oncon.app.im.ui.IMMessageFormat;

import java.io.File;

/**
 * A picture with voice (extras "filePath" the picture, "oncon_id" the conversation, "type"): the
 * picture is shown, the voice is recorded while the record button is held and can be played back;
 * send returns "imagepath" and "audiopath", which the chat sends as one message.
 */
public class SpeakImageActivity extends BaseActivity implements View.OnTouchListener, IlbcRecorder.OnRecordCompleteListener {
	/**
	 * audioPath is set only after startRecord succeeds and is replaced by each new recording.
	 */
	private String imagePath, audioPath;
	private IlbcRecorder recorder;
	private IlbcPlayer player;
	TextView recordButton, sendButton;
	ImageView playButton;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speak_image);
		imagePath = getIntent().getStringExtra("filePath");
		((ImageView) findViewById(R.id.image)).setImageBitmap(BitmapFactory.decodeFile(imagePath));
		recordButton = (TextView) findViewById(R.id.speak_image_record);
		recordButton.setOnTouchListener(this);
		playButton = (ImageView) findViewById(R.id.playImageView);
		playButton.setOnClickListener(this);
		sendButton = (TextView) findViewById(R.id.common_title_TV_right);
		// Play and send stay unavailable until a recording is kept.
		showRecorded(false);
	}

	private void showRecorded(boolean recorded) {
		playButton.setVisibility(recorded ? View.VISIBLE : View.GONE);
		sendButton.setEnabled(recorded);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			try {
				// The current time in the name gives each recording its own file.
				String path = IMMessageFormat.FILE_TEMP_DIC + System.currentTimeMillis() + ".caf";
				recorder = new IlbcRecorder();
				recorder.setSavePath(path);
				recorder.setOnRecordCompleteListener(this);
				recorder.startRecord();
				audioPath = path;
				recordButton.setText(R.string.record_drag_tip);
			} catch (Exception e) {
				// Cleared so that the later up event does not stop a recorder that never started.
				recorder = null;
				toastToMessage(R.string.im_mic_inuse);
			}
		} else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && recorder != null) {
			recorder.stopRecord();
		}
		// Consumes every touch, so the up event after a down reaches this listener.
		return true;
	}

	@Override
	public void complete() {
		handler.post(new Runnable() {
			public void run() {
				recordButton.setText(R.string.publisher_record_text);
				// A duration below 1000 is dropped with a toast: 800 is dropped, 1500 is kept.
				boolean kept = recorder != null && recorder.getRecordDuration() >= 1000;
				if (!kept) {
					toastToMessage(R.string.record_time_short);
				}
				// A kept recording whose file is missing still hides play and disables send.
				showRecorded(kept && new File(audioPath).exists());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_TV_left:
			finish();
			break;
		case R.id.common_title_TV_right:
			Intent result = new Intent();
			result.putExtra("imagepath", imagePath);
			result.putExtra("audiopath", audioPath);
			setResult(RESULT_OK, result);
			finish();
			break;
		case R.id.playImageView:
			// One player is created on the first play and reused after that.
			if (player == null) {
				player = new IlbcPlayer();
			}
			player.play(audioPath);
			break;
		default:
			break;
		}
		// The base class sees each click after this screen has handled it.
		super.onClick(v);
	}

	@Override
	protected void onDestroy() {
		if (player != null) {
			player.stop();
		}
		if (recorder != null) {
			recorder.stopRecord();
		}
		super.onDestroy();
	}
}
