/*
 * Inflates its own layout and sends every button to one onClick. setInfo must come before sending,
 * because it sets the thread type, the id and the screen's shared message list, and it wires the
 * record button. Text goes through OnconIMCore.sendTextMessage. sent() then stores the message in
 * ImData, appends it to the shared list and calls the FaceGroupLister so the screen redraws. The
 * face and more panels exclude each other: opening either first closes both. Picture, camera and
 * file actions start activities whose results the host Activity handles under the request codes
 * here.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.adapter.GridViewFaceAdapter;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.app.im.data.IMThreadData;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.ui.FileSelectActivity;
import com.ralreno.oncon.app.im.util.IMUtil;
import com.ralreno.oncon.app.im.util.SystemCamera;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.GifFaceData;
import com.ralreno.oncon.net.NetInterfaceStatusDataStruct;
import com.ralreno.oncon.net.NetInterfaceWithUI;

import java.util.ArrayList;

/**
 * The chat's input bar: text (sent with the send button), hold-to-talk voice, the face panel and
 * the more panel (picture from the gallery, camera, file). Whatever it sends is added to the
 * screen's message list and to the thread store, and the screen is told to redraw.
 */
public class IMMessageInputBar extends LinearLayout implements View.OnClickListener {
	/** Request codes the chat screens answer: picture picked, picture taken, file chosen. */
	public static final int REQUEST_PICK_PHOTO = 1002, REQUEST_TAKE_PHOTO = 1001, REQUEST_FILE = 100200;

	private final EditText edit;
	private final View recordButton, switchButton, sendButton, facePanel, morePanel, menuSwitch;
	private final GridView faceGrid;
	private IMThreadData.Type mType;
	private String mOnconId;
	private String mName;
	/**
	 * The screen's message list, shared by reference; sent messages are appended to it.
	 */
	private ArrayList<SIXmppMessage> mMsgs;
	/**
	 * Callback to the screen after a send; it may be null, and then nothing redraws.
	 */
	private GridViewFaceAdapter.FaceGroupLister mLister;
	/**
	 * Blocks a second face request while the first is still pending.
	 */
	private boolean faceLoading;

	public IMMessageInputBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.app_im_message_inputbar, this);
		edit = (EditText) findViewById(R.id.im_message__edit);
		recordButton = findViewById(R.id.im_message__button_record);
		switchButton = findViewById(R.id.im_message__button_switch);
		sendButton = findViewById(R.id.im_message__button_send);
		facePanel = findViewById(R.id.im_message__face_layout);
		morePanel = findViewById(R.id.im_message__more_layout);
		faceGrid = (GridView) findViewById(R.id.im_message__face_grid);
		menuSwitch = findViewById(R.id.im_message_switch_to_menu);
		// Every one of these ids is handled in onClick; the record button is wired separately in
		// setInfo.
		int[] clickable = { R.id.im_message__button_switch, R.id.im_message__button_send, R.id.im_message__button_face,
				R.id.im_message__button_more, R.id.im_message__more_image, R.id.im_message__more_camera,
				R.id.im_message__more_file };
		for (int id : clickable) {
			findViewById(id).setOnClickListener(this);
		}
	}

	public void setInfo(IMThreadData.Type type, String onconId, String name, ArrayList<SIXmppMessage> msgs) {
		mType = type;
		mOnconId = onconId;
		mName = name;
		mMsgs = msgs;
		// The record listener needs the id and the group flag, so the record button does nothing
		// on touch until setInfo runs.
		recordButton.setOnTouchListener(new IMRecordOnTouchListener(getContext(), this, onconId, isGroup()));
	}

	public void setFaceGroupLister(GridViewFaceAdapter.FaceGroupLister lister) {
		mLister = lister;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public void setText(String text) {
		edit.setText(StringUtils.repNull(text));
		// Puts the cursor after the inserted text.
		edit.setSelection(edit.getText().length());
	}

	public String getText() {
		return edit.getText().toString();
	}

	/** Whether the face or more panel was open; an open one is closed. */
	public boolean isMoreShow() {
		// Visibility is read before both panels close. For example, with the face panel open this
		// returns true and leaves both panels GONE.
		boolean shown = facePanel.getVisibility() == VISIBLE || morePanel.getVisibility() == VISIBLE;
		facePanel.setVisibility(GONE);
		morePanel.setVisibility(GONE);
		return shown;
	}

	/** Offers the switch to the public account's menu. */
	public void showPublicAccountMenu() {
		menuSwitch.setVisibility(VISIBLE);
	}

	private boolean isGroup() {
		return mType == IMThreadData.Type.GROUP;
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		// The bar must sit in an Activity, because results come back through
		// startActivityForResult; any other context fails this cast.
		Activity activity = (Activity) getContext();
		int id = v.getId();
		if (id == R.id.im_message__button_send) {
			sendText();
		} else if (id == R.id.im_message__button_switch) {
			// Toggles the mode. In text mode the record button is hidden, so a tap shows it and
			// hides the edit box and the send button; the next tap reverses all three.
			boolean toVoice = recordButton.getVisibility() != VISIBLE;
			recordButton.setVisibility(toVoice ? VISIBLE : GONE);
			edit.setVisibility(toVoice ? GONE : VISIBLE);
			sendButton.setVisibility(toVoice ? GONE : VISIBLE);
			switchButton.setBackgroundResource(toVoice ? R.drawable.btn_im_text : R.drawable.btn_im_yuyin);
			((TextView) switchButton).setText(toVoice ? R.string.im_input_text : R.string.record);
			isMoreShow();
			hideKeyboard();
		} else if (id == R.id.im_message__button_face) {
			// Read before isMoreShow closes everything, so tapping the face button while its panel
			// is open just closes it.
			boolean open = facePanel.getVisibility() != VISIBLE;
			isMoreShow();
			if (open) {
				hideKeyboard();
				facePanel.setVisibility(VISIBLE);
				loadFaces();
			}
		} else if (id == R.id.im_message__button_more) {
			boolean open = morePanel.getVisibility() != VISIBLE;
			isMoreShow();
			if (open) {
				hideKeyboard();
				morePanel.setVisibility(VISIBLE);
			}
		} else if (id == R.id.im_message__more_image) {
			isMoreShow();
			// The picked picture comes back in the host Activity's onActivityResult under
			// REQUEST_PICK_PHOTO.
			SystemCamera.pickPhoto(activity, REQUEST_PICK_PHOTO);
		} else if (id == R.id.im_message__more_camera) {
			isMoreShow();
			SystemCamera.takePhoto(activity, REQUEST_TAKE_PHOTO);
		} else if (id == R.id.im_message__more_file) {
			isMoreShow();
			activity.startActivityForResult(new Intent(activity, FileSelectActivity.class), REQUEST_FILE);
		}
	}

	private void sendText() {
		String text = getText();
		// Blank or whitespace-only text, or a bar with no setInfo call yet, sends nothing and
		// keeps the typed text.
		if (text.trim().length() == 0 || mOnconId == null) {
			return;
		}
		SIXmppMessage message = OnconIMCore.getInstance().sendTextMessage(mOnconId, text, isGroup(), true);
		// If sending returns null, the text stays in the box so it can be sent again.
		if (message != null) {
			edit.setText("");
			sent(message);
		}
	}

	private void sent(SIXmppMessage message) {
		// A group thread is stored under its own id; a one-to-one thread is stored under the key
		// IMUtil.getInfosJid returns for that id.
		ImData.getInstance().addMessageData(isGroup() ? mOnconId : IMUtil.getInfosJid(mOnconId), message);
		mMsgs.add(message);
		if (mLister != null) {
			mLister.faceSendResult();
		}
	}

	/** The face set comes from the server's face file the first time the panel opens. */
	private void loadFaces() {
		// Once an adapter is set, later opens reuse it. A failed load resets faceLoading, so the
		// next open tries again.
		if (faceGrid.getAdapter() != null || faceLoading) {
			return;
		}
		faceLoading = true;
		NetInterfaceWithUI ni = new NetInterfaceWithUI(getContext(), new NetInterfaceWithUI.NetInterfaceListener() {
			@Override
			public void finish(final NetInterfaceStatusDataStruct status) {
				// Posted to the view, so the adapter is set on the UI thread.
				post(new Runnable() {
					@SuppressWarnings("unchecked")
					public void run() {
						faceLoading = false;
						if (status != null && "0".equals(status.getStatus()) && status.getObj() != null) {
							GridViewFaceAdapter adapter = new GridViewFaceAdapter(getContext(),
									(ArrayList<GifFaceData>) status.getObj(), mOnconId, isGroup(), mMsgs, mLister);
							faceGrid.setAdapter(adapter);
							faceGrid.setOnItemClickListener(adapter);
						}
					}
				});
			}
		});
		// Loads quietly, with no progress dialog.
		ni.setShowDialog(false);
		ni.getFaceFile(AccountData.getInstance().getBindphonenumber(), null);
	}
}
