/*
 * Drives hold-to-talk voice messages from touches on the record button. A press starts an
 * IlbcRecorder writing to a new time-stamped .caf file. Dragging moves a floating overlay window
 * and switches between the mic and cancel views. Lifting or cancelling the gesture removes the
 * overlay and stops the recorder. The RecordComplete callback then reads the shared flags
 * isStartButtonDown, cancelSend and audioFilePath to reject a recording under a second, delete a
 * cancelled file, or send the audio through the chat and the hosting activity. cancelSend must be
 * set before stopRecord is called so the callback sees it.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.googlecode.fenravia.IlbcRecorder;
import com.googlecode.fenravia.IlbcRecorder.OnRecordCompleteListener;
import com.ralreno.chewutong.R;
import com.ralreno.oncon.api.SIXmppChat;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.data.ImCore;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMMessageFormat;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.app.im.ui.audio.CancelSendAudioView;
import com.ralreno.oncon.app.im.ui.audio.IlbcAmplitudeView;

import java.io.File;

public class IMRecordOnTouchListener implements OnTouchListener {

	private Context mContext;
	private IlbcRecorder mRecorder = null;
	private IlbcAmplitudeView mMicView;
	private CancelSendAudioView mCancelView;
	/**
	 * Set true when a second press arrives while already recording, so the matching release does
	 * not stop the recording the first press started.
	 */
	private boolean noTouch = false;
	/**
	 * True from a successful start until the completion callback or a failure resets it, which
	 * blocks a second recording from starting.
	 */
	private boolean isStartButtonDown = false;
	private String audioFilePath = null;

	private boolean mIsGroup;
	private String mOnconId;
	private SIXmppChat mChat;
	IMMessageInputBar mInputBar;
	private Rect rect = new Rect();

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mWindowParams;
	private ImageView thumbnail;

	/**
	 * Press position in view-local coordinates, later subtracted from raw screen coordinates to
	 * get the mx/my drag offset.
	 */
	float x;
	float y;
	int mx;
	int my;
	/**
	 * Written by the touch handler on release and read later by RecordComplete to choose between
	 * deleting and sending the file.
	 */
	boolean cancelSend;

	private RecordComplete mRecordComplete = new RecordComplete();

	/**
	 * The context is cast to Activity to find the mic and cancel views, so it must be the activity
	 * that holds them.
	 */
	public IMRecordOnTouchListener(Context context, IMMessageInputBar inputBar,String onconId, boolean isGroup) {

		this.mContext = context;
		mRecorder = new IlbcRecorder();
		mMicView = (IlbcAmplitudeView) ((Activity)context).findViewById(R.id.im_message__mic);
		mCancelView = (CancelSendAudioView) ((Activity)context).findViewById(R.id.cancel_send_mic);
		mIsGroup = isGroup;
		mOnconId = onconId;
		mInputBar = inputBar;
		mMicView.setIlbcRecorder(mRecorder);

		mChat = ImCore.getInstance().getChatManager().createChat(mOnconId);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (v.getId() == R.id.im_message__button_record) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				cancelSend = false;
				
				x = event.getX();
				y = event.getY();

				// A press while a recording is running is swallowed without opening a new file.
				if (!isStartButtonDown) {
					noTouch = false;
					isStartButtonDown = true;
					mMicView.show();
				} else {
					noTouch = true;
					return true;
				}

				// Each press gets its own name; for example currentTimeMillis 1234 gives
				// FILE_TEMP_DIC + "1234.caf".
				audioFilePath = IMMessageFormat.FILE_TEMP_DIC
						+ System.currentTimeMillis() + ".caf";						
				File audioFile = new File(audioFilePath);
				if (audioFile != null) {
					File parentFile=audioFile.getParentFile();
					if (!parentFile.exists()) {						
						parentFile.mkdirs();
					}
					try{
						mRecorder.setSavePath(audioFilePath);
						mRecorder.setOnRecordCompleteListener(mRecordComplete);
						mRecorder.startRecord();
					}catch(Exception e) {
						// Clearing the state lets the next press try again when the microphone
						// could not be opened.
						isStartButtonDown = false;		
						mMicView.hide();
						Toast.makeText(mContext, mContext.getResources().getString(
							R.string.im_mic_inuse), Toast.LENGTH_LONG).show();
						Log.e("com.ralreno.chewutong", e.getMessage(), e);
						return true;
					}
				}
				return true; 

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:

				// Raw screen position minus the press's local position; for example rawY 900 and y
				// 40 give my 860.
				mx = (int) (event.getRawX() - x);
				my = (int) (event.getRawY() - y);

				if (isStartButtonDown) {
					mMicView.getGlobalVisibleRect(rect);
				}
				// Only my is checked, against the mic view's last global rect. Until that rect has
				// been read it is all zeros, so only my=0 matches.
				// A cancelled gesture discards the recording instead of sending it.
				if (event.getAction() == MotionEvent.ACTION_CANCEL || my <= rect.bottom && my >= rect.top) {
					cancelSend = true;
				} else {
					cancelSend = false;
				}
				stopRefershThumbnail();
				mCancelView.setVisibility(View.GONE);
				mInputBar.setVisibility(View.VISIBLE);

				// Stops only a recording this gesture started, not one whose press was swallowed
				// as a duplicate.
				if (isStartButtonDown && !noTouch) {
					try {
						mRecorder.stopRecord();
					} catch (Exception e) {
						e.printStackTrace();
						isStartButtonDown = false;
						mMicView.hide();
					}
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				if (isStartButtonDown) {
					mMicView.getGlobalVisibleRect(rect);
				}
				mx = (int) (event.getRawX() - x);
				my = (int) (event.getRawY() - y);
				if (isStartButtonDown) {
					// Overlay updates happen only while recording, so a swallowed duplicate press
					// draws nothing.
					refershThumbnailOfPhoto((float) mx, (float) my);
				}

				mInputBar.setVisibility(View.GONE);
				return true;
			}
		}
		return false;
	}

	// 刷新语音图片显示位置等
	private void refershThumbnailOfPhoto(float x, float y) {

		// Fresh parameters on each move place the overlay at the drag offset from the top-left.
		// The not-touchable and not-focusable flags keep it from taking the finger's events.
		this.mWindowParams = new WindowManager.LayoutParams();
		this.mWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
		this.mWindowParams.x = (int) x;
		this.mWindowParams.y = (int) y;
		mWindowParams.height = LayoutParams.WRAP_CONTENT;
		mWindowParams.width = LayoutParams.WRAP_CONTENT;
		mWindowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mWindowParams.format = PixelFormat.TRANSLUCENT;
		mWindowParams.windowAnimations = 0;

		this.mWindowManager = (WindowManager) mContext.getSystemService("window");
		// The first move adds the overlay window; later moves reposition it and switch images and
		// views according to the same my-in-rect test used on release.
		if (thumbnail == null) {
			ImageView view = new ImageView(mContext);
			view.setImageResource(R.drawable.record_drag_bg);
			mWindowManager.addView(view, mWindowParams);
			thumbnail = view;
		} else {
			if (my <= rect.bottom && my >= rect.top) {
				thumbnail.setImageResource(R.drawable.record_drag_delbg);
				mMicView.setVisibility(View.GONE);
				mCancelView.setVisibility(View.VISIBLE);
			} else {
				thumbnail.setImageResource(R.drawable.record_drag_bg);
				mMicView.setVisibility(View.VISIBLE);
				mCancelView.setVisibility(View.GONE);
			}
			mWindowManager.updateViewLayout(thumbnail, mWindowParams);
		}
	}

	// 停止语音图片显示
	private void stopRefershThumbnail() {
		// Removes the overlay window and clears the field so the next drag adds a new one.
		if (thumbnail != null) {
			WindowManager wm = (WindowManager) mContext.getSystemService("window");
			wm.removeView(thumbnail);
			thumbnail.setImageDrawable(null);
			thumbnail = null;
		}	
	}

	private class RecordComplete implements OnRecordCompleteListener {
		public void complete() {
			// The duration is in milliseconds and is divided as integers, so 999 gives 0 and
			// counts as too short, while 1000 gives 1 and goes on. The short-time toast is
			// suppressed for a cancelled gesture.
			if (mRecorder != null && 
					mRecorder.getRecordDuration() / 1000 < 1) {
				mMicView.hide();
				isStartButtonDown = false;
				if(!cancelSend) {
					Toast.makeText(mContext,
							mContext.getResources().getString(
									R.string.record_time_short),
							Toast.LENGTH_LONG).show();
				}
			} else {
				// The completion is handled only while the press is still marked as recording.
				if (isStartButtonDown) {
					mMicView.hide();
					if(cancelSend){
						String aFilePath = IMRecordOnTouchListener.this.audioFilePath;
						// The path is cleared before use so the same file is never handled twice.
						IMRecordOnTouchListener.this.audioFilePath = null;
						if (aFilePath != null) {
							File file = new File(aFilePath);
							boolean isExist = true;
							if (file != null) {
								isExist = file.exists();
								if (!isExist) {
									aFilePath = null;
								}
							}
							if (aFilePath != null) {						
								file.delete();	
							} 
						}
						isStartButtonDown = false;
					}else{
						String aFilePath = IMRecordOnTouchListener.this.audioFilePath;
						IMRecordOnTouchListener.this.audioFilePath = null;
	
						if (aFilePath != null) {
							File file = new File(aFilePath);
							boolean isExist = true;
							if (file != null) {
								isExist = file.exists();
								if (!isExist) {
									aFilePath = null;
								}
							}
							// The audio is sent only if the file exists and the id is non-empty.
							// The context is then cast to the group or single-chat activity
							// according to mIsGroup, so it must be of that type.
							if (aFilePath != null && mOnconId != null
									&& !mOnconId.equals("")) {
								SIXmppMessage xmppMessage = mChat.sendAudioMessage(aFilePath);
								if (mIsGroup) {
									((IMGroupMessageListActivity) mContext).sendMsg(xmppMessage);
								} else {
									((IMMessageListActivity) mContext).sendMsg(xmppMessage);
								}
							} 
						}
						isStartButtonDown = false;
					}
				}				
			}
		}
	}
}
