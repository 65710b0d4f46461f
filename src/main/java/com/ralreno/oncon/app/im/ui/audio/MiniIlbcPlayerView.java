/*
 * Shows one voice message in a chat row as a play button with a seconds label, and plays its file.
 * Files ending in .amr or .caf go through the IlbcPlayer; any other file goes through an Android
 * MediaPlayer. setMessage must run before playAudio, play or stop, because it sets the message,
 * the path and the lowercase path that isIlbc reads. play queues one message that starts the
 * button animation and one that starts playback. stop, or either player finishing, clears the
 * playing flag, halts the player and restores the play icon. Both players are static, so every
 * instance of the view shares them.
 */
package com.ralreno.oncon.app.im.ui.audio;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.googlecode.fenravia.IlbcPlayer;
import com.ralreno.chewutong.R;
import com.ralreno.core.util.FileCore;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.common.IMMessageCommonListViewAdapter;
import com.ralreno.oncon.app.im.util.IMUtil;
import com.ralreno.oncon.application.MyApplication;

public class MiniIlbcPlayerView extends LinearLayout implements IlbcPlayer.OnPlayCompleteListener {

	// player class to play ilbc audio format which belongs to Android-ilbc project. 
	private static IlbcPlayer mPlayer = new IlbcPlayer();
	// player class to play mp3 audio format 	
	private static MediaPlayer mediaPlayer = new MediaPlayer();
	/**
	 * Whole seconds shown in the label: IMUtil.getAudioSeconds for .amr/.caf, otherwise duration /
	 * 1000 from createMediaPlayer, so 4500 ms shows as "4s".
	 */
	private int mAudioLength = 0;
	private String mAudioPath = null;
	/**
	 * Set true by PlayBackHandler before playback starts and cleared only in stop(); playAudio
	 * uses it to choose between play and stop.
	 */
	private boolean mIsPlaying = false;
	private Context mContext;

	private static final int UI_MESSEAGE_PLAY = 0;
	private static final int UI_MESSEAGE_STOP = 1;

	private ImageView mPlayButton;
	private TextView mTimeTextView;
	private PlayBackHandler mHandler = new PlayBackHandler();
	private UIHandler mUIHandler = new UIHandler();
	/**
	 * Read by isIlbc, so it must be set by setMessage before any play or stop.
	 */
	private String mAudioPathLowerCase;
	LinearLayout playLayout;
	private AnimationDrawable playAnim;
	SIXmppMessage data;

	/**
	 * Starts playback for whatever message it receives, without checking what. The flag is set
	 * first so that, if starting fails, stop() in the catch still resets the icon.
	 */
	class PlayBackHandler extends Handler {
		public void handleMessage(Message msg) {
			try {
				if (mAudioPath != null) {
					mIsPlaying = true;
					if (isIlbc()) {
						mPlayer.play(mAudioPath, MiniIlbcPlayerView.this);
					} else {
						// Releasing and recreating gives a player in the idle state, where
						// setDataSource is allowed, on every play.
						mediaPlayer.release();
						mediaPlayer = new MediaPlayer();
						mediaPlayer.setDataSource(mAudioPath);
						mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								stop();
							}
						});
						mediaPlayer.prepare();
						mediaPlayer.start();
					}
				}
			} catch (Exception e) {
				Log.e("com.ralreno.chewutong", e.getMessage(), e);
				stop();
			}
		}
	}

	/**
	 * Swaps the button between the running animation and the static play icon; on stop it picks
	 * the left or right icon from the message direction.
	 */
	class UIHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UI_MESSEAGE_PLAY:
				mPlayButton.setImageDrawable(playAnim);
				playAnim.start();
				// Clears the background so that only the animation frames show while playing.
				mPlayButton.setBackgroundDrawable(null);
				break;
			case UI_MESSEAGE_STOP:
				mPlayButton.setImageDrawable(null);
				playAnim.stop();
				if (data.getSourceType() == SIXmppMessage.SourceType.RECEIVE_MESSAGE){
					mPlayButton.setBackgroundResource(R.drawable.media_play_l);
				}else{
					mPlayButton.setBackgroundResource(R.drawable.media_play);
				}
				break;
			default:
				break;
			}

		}
	}

	public MiniIlbcPlayerView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public MiniIlbcPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	/**
	 * Builds a horizontal row holding the 44x44-pixel button and, 5 pixels to its right, the
	 * seconds label.
	 */
	private void initView() {
		playLayout= new LinearLayout(mContext);
		playLayout.setOrientation(LinearLayout.HORIZONTAL);
		playLayout.setGravity(Gravity.BOTTOM);
		mPlayButton = new ImageView(mContext);
		mPlayButton.setBackgroundResource(R.drawable.media_play);
		// Sent-message animation by default; setMessage swaps in the left-side one for received
		// messages.
		playAnim = (AnimationDrawable) mContext
				.getResources().getDrawable(R.drawable.audio_play);
		playAnim.setVisible(false, false);
		playLayout.addView(mPlayButton, new LinearLayout.LayoutParams(44, 44));
		mTimeTextView = new TextView(mContext);
		mTimeTextView.setTextColor(Color.BLACK);
		mTimeTextView.setTextSize(15f);
		mTimeTextView.setText("0s");
		mTimeTextView.setGravity(Gravity.BOTTOM);
		LinearLayout.LayoutParams timeTeLayoutParams =  new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		timeTeLayoutParams.leftMargin = 5;
		playLayout.addView(mTimeTextView, timeTeLayoutParams);
		this.addView(playLayout);
	}

	/**
	 * Toggles playback and records this message's path in the adapter's static audioPath first.
	 */
	public void playAudio() {
		IMMessageCommonListViewAdapter.audioPath = data.getAudioPath();
		if (isPlaying()) {
			stop();
		} else {
			if (mAudioPath != null || data.getAudioPath() != null) {
				play();
			}
		}
	}

	public SIXmppMessage getMessage() {
		return data;

	}

	public void setMessage(SIXmppMessage data) {
		this.data = data;
		try {
			if (data.getSourceType() == SIXmppMessage.SourceType.RECEIVE_MESSAGE){
				mPlayButton.setBackgroundResource(R.drawable.media_play_l);
				playAnim = (AnimationDrawable) mContext
						.getResources().getDrawable(R.drawable.audio_play_l);
				playAnim.setVisible(false, false);
			}
			mAudioPath = data.getAudioPath();
			// Lowercased so that ".AMR" or ".CAF" also count as iLBC in isIlbc.
			mAudioPathLowerCase = mAudioPath.toLowerCase();
			if (isIlbc()) {
				mAudioLength = IMUtil.getAudioSeconds(mAudioPath);
			} else {
				// Opens the file only to read its duration into mAudioLength.
				createMediaPlayer();
			}
			// If the file is not on disk yet, it is downloaded; on success the length is re-read
			// and the label updated through a Handler created on the callback's thread.
			if(!FileCore.isExists(data.getAudioPath())){
				data.downloadFile(MyApplication.getInstance(),
						SIXmppMessage.DownloadType.TYPE_AUDIO,
						new SIXmppMessage.OnDownloadFileFinishListener() {

							@Override
							public void onDownloadFinish(final SIXmppMessage msg, boolean isSuccess) {
								if (isSuccess && FileCore.isExists(msg.getAudioPath())) {
									new Handler().post(new Runnable() {
										@Override
										public void run() {
											mAudioLength = IMUtil.getAudioSeconds(msg.getAudioPath());
											mTimeTextView.setText(mAudioLength + "s");
										}
									});
								}
							}
						});
			}
			// Shows the length known so far, e.g. "0s" when nothing could be read.
			if (mTimeTextView != null)
				mTimeTextView.setText(mAudioLength + "s");
		} catch (Exception e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}
	}

	// whether player is running.
	public boolean isPlaying() {
		return mIsPlaying;
	}

	/**
	 * Icon and playback are started by two separate queued messages, so the animation can begin
	 * before the player is ready.
	 */
	public void play() {
		mUIHandler.sendEmptyMessage(UI_MESSEAGE_PLAY);
		mHandler.sendEmptyMessage(UI_MESSEAGE_PLAY);
	}

	public void stop() {
		try {
			// The flag guard makes repeated calls harmless, e.g. a completion callback arriving
			// after a manual stop.
			if (mIsPlaying) {
				mUIHandler.sendEmptyMessage(UI_MESSEAGE_STOP);
				mIsPlaying = false;
				if (isIlbc()) {
					mPlayer.stop();
				} else {
					mediaPlayer.stop(); 
				}
			}
		} catch (Exception e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}
	}

	@Override
	public void onComplete() {
		stop();
	}

	private void createMediaPlayer() {
		// The local variable hides the static player; this one only probes the duration and is
		// always released in finally.
		MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(mAudioPath);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.prepare();
			mAudioLength = mediaPlayer.getDuration() / 1000;
			mediaPlayer.stop();
		} catch (Exception e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		} finally {
			mediaPlayer.release();
		}
	}

	private boolean isIlbc() {
		return mAudioPathLowerCase.endsWith(".amr")
				|| mAudioPathLowerCase.endsWith(".caf");
	}
}
