/*
 * Runs the chat screen for one group, identified by the intent extra "data", and finishes at once
 * with a toast if no group info exists for that id. onCreate wires the input bar, message list,
 * title and intercom status bar around one shared msgs list. It then registers the activity as a
 * listener for received and sent messages, group changes, intercom events and message deletion;
 * onDestroy removes those registrations. Listener callbacks post codes to UIHandler, which changes
 * msgs and refreshes views on the thread that owns the handler. onActivityResult turns results
 * from picker, camera and composer screens into group-chat sends that go through sendMsg.
 */
package com.ralreno.oncon.app.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.Constants;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.SpeakImageActivity;
import com.ralreno.oncon.adapter.GridViewFaceAdapter;
import com.ralreno.oncon.api.SIXmppGroupChat;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppGroupManagerListener;
import com.ralreno.oncon.api.SIXmppIntercomManageListener;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.SIXmppSendMessageListener;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.data.ThumbnailUtils;
import com.ralreno.oncon.app.im.data.IMMessageWriteData;
import com.ralreno.oncon.app.im.data.IMNotification;
import com.ralreno.oncon.app.im.data.IMThreadData;
import com.ralreno.oncon.app.im.data.ImCore;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.data.MySIXmppGroupInfo;
import com.ralreno.oncon.app.im.morepic.PicConstants;
import com.ralreno.oncon.app.im.ui.audio.MiniIlbcPlayerView;
import com.ralreno.oncon.app.im.ui.common.IMMessageCommonListViewAdapter;
import com.ralreno.oncon.app.im.ui.common.IMMessageInputBar;
import com.ralreno.oncon.app.im.ui.common.IMMessageIntercomStatusBar;
import com.ralreno.oncon.app.im.ui.common.IMMessageListView;
import com.ralreno.oncon.app.im.ui.common.IMMessageListViewOnTouchListener;
import com.ralreno.oncon.app.im.util.IMUtil;
import com.ralreno.oncon.app.im.util.SystemCamera;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.widget.TitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements every listener itself, so onCreate and initIntercomStatusView must register this
 * instance and onDestroy must unregister it, or the managers keep calling back into a finished
 * activity.
 */
public class IMGroupMessageListActivity extends BaseActivity implements
		ViewTreeObserver.OnGlobalLayoutListener, SIXmppSendMessageListener,
		SIXmppReceiveMessageListener, SIXmppIntercomManageListener,
		HeadBitmapData.LoadHeadBitmapCallback, ImData.OnMsgDelListener,
		SIXmppGroupManagerListener {

	/**
	 * Handler message codes; they only need to be distinct from one another within UIHandler.
	 */
	private static final int RECEIVE_MESSAGE_OR_REFRESH_LIST = 300;
	private static final int REFRESH_NAME = 204;
	private static final int REFRESH_INTERCOM = 306;
	private static final int HIDE_INTERCOM = 307;
	private static final int INIT_INTERCOM = 308;
	/**
	 * Group id read from the intent; used as the key for thread data, group info, notifications,
	 * drafts and chat creation.
	 */
	private String mOnconId = "";
	/**
	 * The same list object is handed to the input bar, the list view and the adapter, so adding or
	 * removing here changes what all of them see.
	 */
	private ArrayList<SIXmppMessage> msgs = new ArrayList<SIXmppMessage>();
	private String mNickNameString = "";
	private IMThreadData mData;
	private SIXmppGroupChat mChat;
	private IMMessageCommonListViewAdapter mAdapter;
	private IMMessageListView mListView;
	private IMMessageInputBar inputBar;
	private IMMessageIntercomStatusBar intercomStatusBar;
	private TitleView title;
	private IMThreadData.Type threadType;

	/**
	 * Set from the "entrance" extra; the value "AboutActivity" makes backToMessageCenter simply
	 * finish instead of opening the main screen.
	 */
	private String backToWhere = "";

	private RelativeLayout rootLayout;
	/**
	 * Height difference from the previous layout pass, kept so the list scrolls once per keyboard
	 * change rather than on every pass.
	 */
	private int lastHeightDiff = 0;
	private ContactController mContactController;
	/**
	 * Created with no looper argument while the activity is constructed, so it runs messages on
	 * that thread's looper, where the views live.
	 */
	public UIHandler mHandler = new UIHandler();
	private MySIXmppGroupInfo mGroupInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		threadType = IMThreadData.Type.GROUP;

		mContactController = new ContactController(this);
		mOnconId = getIntent().getStringExtra("data");
		// May be null when no thread exists yet for this id; the block after the group check
		// creates and registers one.
		mData = (IMThreadData) ImData.getInstance().getDatas().get(mOnconId);
		if (getIntent().hasExtra("entrance")) {
			this.backToWhere = this.getIntent().getStringExtra("entrance");
		}

		// Must run before any view setup, because a missing group ends the activity with an early
		// return.
		mGroupInfo = ImData.getInstance().getGroupInfoByGroupId(mOnconId);

		if (mGroupInfo == null) {
			toastToMessage(getString(R.string.im_group_notexists, mOnconId));
			this.finish();
			return;
		}

		mNickNameString = StringUtils.repNull(mGroupInfo.getName());

		// Creates an empty thread under the group name and stores it in ImData, so later lookups
		// by mOnconId find it.
		if (mData == null) {
			mData = new IMThreadData(mOnconId, mNickNameString,
					new ArrayList<SIXmppMessage>(), threadType);
			ImData.getInstance().addThreadData(mOnconId, mData);
		}

		setContentView(R.layout.app_im_message);

		inputBar = (IMMessageInputBar) this
				.findViewById(R.id.im_message__input_layout);
		inputBar.setInfo(threadType, mOnconId, mNickNameString, msgs);
		inputBar.setFaceGroupLister(new GridViewFaceAdapter.FaceGroupLister() {

			@Override
			public void faceSendResult() {
				// Posts with no object, so the handler only refreshes the list and adds nothing.
				mHandler.sendEmptyMessage(RECEIVE_MESSAGE_OR_REFRESH_LIST);
			}
		});

		mListView = (IMMessageListView) findViewById(R.id.im_message__list);

		initListView();

		title = (TitleView) findViewById(R.id.im_message__title_layout);
		title.setTitle(mNickNameString);

		// mChat is the object every send in onActivityResult goes through, so it must exist before
		// any result arrives.
		mChat = ImCore.getInstance().getGroupChatManager()
				.createChat(mOnconId);
		ImCore.getInstance().getConnection().addReceivedMessageListener(this);
		ImCore.getInstance().getConnection().addSendMessageListener(this);
		ImCore.getInstance().getGroupChatManager()
				.addGroupManagerListener(this);
		ImData.getInstance().addOnMsgDelListener(this);
		if (IMThreadData.Type.P2P.ordinal() == threadType.ordinal()) {
			HeadBitmapData.getInstance().loadHeadBitmap(mOnconId, true, this);
		}

		rootLayout = (RelativeLayout) findViewById(R.id.app_im_message_root);
		// Lets onGlobalLayout watch the root height to detect the soft keyboard.
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);

		initIntercomStatusView();

	}

	/**
	 * Registers for intercom events and gives the status bar the thread data and group name that
	 * its refresh and init calls later use.
	 */
	private void initIntercomStatusView() {
		this.intercomStatusBar = (IMMessageIntercomStatusBar) this
				.findViewById(R.id.im_message_intercomstatus_layout);
		ImCore.getInstance().getConnection().addIntercomManageListener(this);
		intercomStatusBar.setContactController(mContactController);
		intercomStatusBar.setThread(mData, mNickNameString);
	}

	/**
	 * Skips all list setup when mOnconId is null, leaving mAdapter unset.
	 */
	public void initListView() {
		if (mOnconId != null) {
			mListView.setInfo(mOnconId, msgs);
			mAdapter = new IMMessageCommonListViewAdapter(this, mOnconId,
					mNickNameString, msgs, threadType);
			mListView.setAdapter(mAdapter);
			mListView.setOnTouchListener(new IMMessageListViewOnTouchListener(
					inputBar));
		}

	}

	@Override
	protected void onResume() {

		// Read before the removal call below, so the count reflects notices pending when the
		// screen came up; a positive count triggers the broadcast further down.
		int notiCount = IMNotification.getInstance()
				.getNewMessageNoticationCount(mOnconId);

		// Added here and removed in onPause, so the filter is active only while the screen is in
		// the foreground.
		IMNotification.getInstance().addOnconidFilter(mOnconId);

		IMNotification.getInstance().removeNewMessageNotication(mOnconId);
		IMNotification.getInstance().cancelNotification();

		// Restores the draft that onPause stored under the same group id.
		inputBar.setText(IMMessageWriteData.getInstance().getMessage(mOnconId));

		if (notiCount > 0) {
			Intent i = new Intent("ONCON_IM_RECVNEWMSG");
			MyApplication.getInstance().sendBroadcast(i);
		}

		super.onResume();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.common_title_TV_left:
			backToMessageCenter();
			break;
		case R.id.common_title_TV_right:
			Intent intent = new Intent(
					IMGroupMessageListActivity.this,
					IMGroupSettingActivity.class);
			intent.putExtra("onconid", mOnconId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Both branches finish the activity; only the non-About path first opens the main screen with
	 * the message center selected.
	 */
	public void backToMessageCenter() {
		if ("AboutActivity".equals(backToWhere)) {
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			IMGroupMessageListActivity.this.finish();
		} else {
			Intent intent = AppUtil.getMainActIntent(this);
			intent.putExtra("ActivityWillSwitch",
					Constants.ActivityState.MessageCenter);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			IMGroupMessageListActivity.this.finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Stays null unless the gallery or camera branches set it; the blocks for codes 1, 2, 1001
		// and 1002 near the end read it.
		String filePath = null;
		if (resultCode == Activity.RESULT_OK) {
			// Codes 2 and 1002 return a picked image URI that must be resolved to a file path.
			if (requestCode == 2 || requestCode == 1002) {
				if (data != null) {
					Uri uri = data.getData();
					if (uri.toString().startsWith("file:///"))
						filePath = uri.toString().substring(7);
					else if (uri.toString()
							.startsWith("content://com.alensw.PicFolder")) {
						filePath = uri.toString().substring(43);
					} else {
						filePath = IMUtil.getFilePathFromResourceUri(uri);
					}
					// Covers a failed URI resolution; a toast is shown and nothing is sent.
					if (filePath == null) {
						toastToMessage(R.string.read_photo_fail);
						return;
					}
					File file = new File(filePath);
					if (!file.exists()) {
						toastToMessage(R.string.read_photo_fail);
						return;
					}
					// Builds a second path from the picked file; the block below writes a
					// thumbnail image there.
					String destFilePath = SystemCamera.getPicturePath(filePath);
					if (file != null && file.exists()) {
						// A ".png" destination is renamed, e.g. "x.png" becomes "x.jpg"; filePath
						// is then switched to this derived path, so that file is the one sent.
						if (destFilePath.endsWith(".png")) {
							destFilePath = destFilePath.substring(0,
									destFilePath.length() - 4)
									+ ".jpg";
						}
						ThumbnailUtils.createImageThumbnail(destFilePath,
								filePath, 1, false);
						filePath = destFilePath;
					}
				}
			} else if (requestCode == 1 || requestCode == 1001) {
				// Codes 1 and 1001 read the camera capture path from SystemCamera; the thumbnail
				// is produced in place at that same path.
				filePath = SystemCamera.getCaptureFilePath();
				File file = new File(filePath);

				if (file != null && file.exists()) {
					ThumbnailUtils.createImageThumbnail(filePath, filePath, 1,
							false);
				}
				// A missing capture shows a toast and returns before any send.
				if (file != null && !file.exists()) {
					toastToMessage(getString(R.string.from_camera)
							+ getString(R.string.fail));
					return;
				}

			} else if (requestCode == 3) {
				if (resultCode == Activity.RESULT_OK) {
					SIXmppMessage xmppMessage = mChat.sendImageMessage(data
							.getStringExtra("imagepath"));
					sendMsg(xmppMessage);
				}
			} else if (requestCode == 10000) {
				if (data != null) {
					Bundle bunde = data.getExtras();
					String image_path = bunde.getString("imagepath");
					String audio_path = bunde.getString("audiopath");
					SIXmppMessage xmppMessage = mChat.sendTalkPicMessage(
							image_path, audio_path);
					sendMsg(xmppMessage);
				}
			} else if (requestCode == 100100) {
				if (data != null) {
					Bundle bunde = data.getExtras();
					String image_path = bunde.getString("imagepath");
					int snapTime = bunde.getInt("snapTime");
					if (image_path != null) {
						SIXmppMessage xmppMessage = mChat.sendSnapPicMessage(
								image_path, snapTime);
						sendMsg(xmppMessage);
					}
				}
			} else if (requestCode == 101000) {
				if (data != null) {
					Bundle bunde = data.getExtras();
					int secondtime = bunde.getInt("secondtime");
					int position = bunde.getInt("position");
					// The returned position indexes the adapter's items; the snap time is stored
					// only when that item is a received message, then persisted and the list
					// refreshed.
					SIXmppMessage xmppMessage = (SIXmppMessage) mAdapter
							.getItem(position);
					if (xmppMessage.getSourceType().ordinal() == SIXmppMessage.SourceType.RECEIVE_MESSAGE
							.ordinal()) {
						int result;
						result = secondtime;
						xmppMessage.setSnapTime(result);
						IMDataDB.getInstance().updateMessage(mOnconId,
								xmppMessage);
						mHandler.sendEmptyMessage(RECEIVE_MESSAGE_OR_REFRESH_LIST);
					}
				}
			} else if (100200 == requestCode) {
				if (data != null) {
					String path = data.getExtras().getString("path");
					SIXmppMessage xmppMessage = mChat.sendFileMessage(path);
					sendMsg(xmppMessage);
				}
			} else if (100900 == requestCode) {
				if (data != null) {
					Bundle b = data.getExtras();
					String songId = b.getString("songId");
					String songName = b.getString("songName");
					String singer = b.getString("singer");
					String songPath = b.getString("songPath");
					String bigImgPath = b.getString("bigImgPath");
					String smallImgPath = b.getString("smallImgPath");
					if (StringUtils.isNull(songId)) {
						return;
					}

					SIXmppMessage xmppMessage = mChat.sendMusicMessage(songId,
							songName, singer, songPath, bigImgPath,
							smallImgPath);
					sendMsg(xmppMessage);

				}
			}

			// A separate check rather than part of the chain above; it sends every path in the
			// static selection list, one image message each.
			if (requestCode == 200100) {
				if (PicConstants.selected_Pic_List != null
						&& PicConstants.selected_Pic_List.size() > 0) {
					for (int i = 0; i < PicConstants.selected_Pic_List.size(); i++) {
						SIXmppMessage message = mChat
								.sendImageMessage(PicConstants.selected_Pic_List
										.get(i));
						sendMsg(message);
					}

					// Cleared after sending so a later result with this code does not resend the
					// same pictures.
					PicConstants.selected_Pic_List.clear();
				}
			}

			// Codes 1 and 2 send the image straight away, and only when the group id is non-empty.
			if (requestCode == 1 || requestCode == 2) {

				if (filePath != null) {
					if (mOnconId != null && !mOnconId.equals("")) {
						sendMsg(mChat.sendImageMessage(filePath));
					}
				}
			}
			// Codes 1001 and 1002 pass the image to SpeakImageActivity; its result comes back as
			// code 10000 and is sent as an image-with-audio message.
			if (requestCode == 1001 || requestCode == 1002) {
				Intent intent = new Intent(IMGroupMessageListActivity.this,
						SpeakImageActivity.class);
				intent.putExtra("filePath", filePath);
				intent.putExtra("oncon_id", mOnconId);
				intent.putExtra("type", "0");
				startActivityForResult(intent, 10000);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always returns true, so the default handling never runs; the screen is left
			// only when the input bar's extra panel is not showing.
			if (!inputBar.isMoreShow()) {
				backToMessageCenter();
			}
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	@Override
	protected void onPause() {
		// Saves the draft so onResume can restore it.
		IMNotification.getInstance().removeOnconidFilter(mOnconId);

		IMMessageWriteData.getInstance().putMessage(mOnconId,
				inputBar.getText());

		// The adapter's static audioPath names the clip being tracked; its player view is stopped
		// so playback does not continue after leaving, and any exception from stop is ignored.
		if (!"".equals(IMMessageCommonListViewAdapter.audioPath)) {
			MiniIlbcPlayerView playView = (MiniIlbcPlayerView) mAdapter
					.getAudioMap().get(IMMessageCommonListViewAdapter.audioPath);
			if (playView != null) {
				try {
					playView.stop();
				} catch (Exception e) {
				}
			}
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {

		// Clears this group's pending notice, then detaches every listener registered in onCreate
		// and initIntercomStatusView.
		IMNotification.getInstance().removeNewMessageNotication(mOnconId);

		ImCore.getInstance().getConnection().removeReceivedMessageListener(this);
		ImCore.getInstance().getConnection().removeSendMessageListener(this);
		ImCore.getInstance().getGroupChatManager()
				.removeGroupManagerListener(this);
		ImCore.getInstance().getConnection()
				.removeIntercomManageListener(this);
		ImData.getInstance().removeOnMsgDelListener(this);
		super.onDestroy();
	}

	@Override
	public void receiveMessage(String usernameOrGroupname, SIXmppMessage message) {
		// Ignores messages for other chats and null arguments.
		if (message != null && usernameOrGroupname != null&& usernameOrGroupname.equals(mOnconId)) {
			IMNotification.getInstance().removeNewMessageNotication(mOnconId);
			// added on the UI thread (the handler), where the list view reads the list
			mHandler.obtainMessage(RECEIVE_MESSAGE_OR_REFRESH_LIST, message).sendToTarget();
		}
	}

	@Override
	public void statusChanged(SIXmppMessage message) {
		try {
			for (SIXmppMessage msg : msgs) {
				// Ids are compared case-insensitively; only the first matching message is updated,
				// and any exception ends the loop silently.
				if (message.getId().equalsIgnoreCase(msg.getId())) {
					msg.setTime(message.getTime());
					msg.setStatus(message.getStatus());
					mHandler.sendEmptyMessage(RECEIVE_MESSAGE_OR_REFRESH_LIST);
					break;
				}
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void destoryIntercom(SIXmppThreadInfo threadInfo) {
		if (threadInfo.getUsername().equals(mOnconId)) {
			mHandler.sendEmptyMessage(HIDE_INTERCOM);
		}
	}

	@Override
	public void initIntercom(List<SIXmppThreadInfo> threadInfos) {
		// Not filtered by group id; the whole list goes to the status bar together with mOnconId.
		Message msg = new Message();
		msg.what = INIT_INTERCOM;
		msg.obj = threadInfos;
		mHandler.sendMessage(msg);
	}

	@Override
	public void newIntercom(SIXmppThreadInfo threadInfo, SIXmppMessage msg) {

		// Posts two codes in order: the status bar refreshes first, then the intercom message is
		// appended to the list.
		if (threadInfo.getUsername().equals(mOnconId)) {
			mHandler.sendEmptyMessage(REFRESH_INTERCOM);
			mHandler.obtainMessage(RECEIVE_MESSAGE_OR_REFRESH_LIST, msg).sendToTarget();
		}
	}

	@Override
	public void updIntercomMems(SIXmppThreadInfo threadInfo) {
		if (threadInfo.getUsername().equals(mOnconId)) {
			mHandler.sendEmptyMessage(REFRESH_INTERCOM);
		}
	}

	@Override
	public void onGlobalLayout() {
		// Example: a root view 1920 high and a layout 1100 high give 820, which passes the
		// threshold, so the list scrolls if the last value differed.
		int heightDiff = rootLayout.getRootView().getHeight()
				- rootLayout.getHeight();

		// soft keyboard appeared or changed size: keep the newest message visible
		if (heightDiff > 100 && lastHeightDiff != heightDiff) {
			mListView.scroll2Bottom();

			if (inputBar.isMoreShow()) {
			}
		}
		// Updated on every pass, so a keyboard that stays open does not scroll the list again.
		lastHeightDiff = heightDiff;

	}

	@Override
	public void headBitmapLoaded(String mobile, Bitmap headBitmap) {
		if (headBitmap != null) {
			mHandler.sendEmptyMessage(RECEIVE_MESSAGE_OR_REFRESH_LIST);
		}
	}

	public class UIHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RECEIVE_MESSAGE_OR_REFRESH_LIST:
				// Only receiveMessage and newIntercom attach a message; other senders post an
				// empty code, so only a redraw happens.
				if (msg.obj != null) msgs.add((SIXmppMessage) msg.obj);
				mListView.refresh();
				break;
			case REFRESH_NAME:
				// Reads the name from mGroupInfo, not from the updGroupName argument, so the views
				// show whatever that object currently holds.
				title.setTitle(mGroupInfo.getName());
				inputBar.setName(mGroupInfo.getName());
				intercomStatusBar.setName(mGroupInfo.getName());
				break;
			case REFRESH_INTERCOM:
				intercomStatusBar.refresh();
				break;
			case HIDE_INTERCOM:
				intercomStatusBar.hide();
				break;
			case INIT_INTERCOM:
				intercomStatusBar.init((List<SIXmppThreadInfo>) msg.obj,
						mOnconId);
				break;
			}
		}
	}

	/**
	 * Records the message in the ImData store and the shared list, then posts an empty refresh, so
	 * it is not added a second time in the handler.
	 */
	public void sendMsg(SIXmppMessage xmppMessage) {
		ImData.getInstance().addMessageData(mOnconId, xmppMessage);
		msgs.add(xmppMessage);
		mHandler.sendEmptyMessage(RECEIVE_MESSAGE_OR_REFRESH_LIST);
	}

	@Override
	public void delMsgs(String onconId) {
		// Clears the whole shared list when this group's messages are deleted.
		if (onconId.equals(mOnconId)) {
			msgs.clear();
			mHandler.sendEmptyMessage(RECEIVE_MESSAGE_OR_REFRESH_LIST);
		}
	}

	@Override
	public void delMsg(String onconId, String packedId) {
		try {
			if (onconId.equals(mOnconId)) {
				SIXmppMessage msg = null;
				// Keeps the last message whose id matches, so with duplicate ids only that one is
				// removed; a refresh is posted even when nothing matched.
				for (SIXmppMessage data : msgs) {
					if (packedId.equals(data.getId())) {
						msg = data;
					}
				}
				if (msg != null) {
					msgs.remove(msg);
				}
				mHandler.sendEmptyMessage(RECEIVE_MESSAGE_OR_REFRESH_LIST);
				// Flag on the list view, set after the refresh is queued.
				mListView.delete_action = true;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void joinNewGroup(SIXmppGroupInfo groupinfo) {
	}

	@Override
	public void leaveGroup(String groupid) {
		// Leaving this group closes the screen; onDestroy then removes the listeners.
		if (groupid != null && this.mOnconId.equals(groupid)) {
			this.finish();
		}
	}

	@Override
	public void joinMember(String groupid, String nickname) {
	}

	@Override
	public void removeMember(String groupid, String nickname) {
	}

	@Override
	public void updGroupName(String groupid, String groupname) {
		// Only a name change for this group queues a title, input bar and status bar update.
		if (groupid != null && this.mOnconId.equals(groupid)) {
			mHandler.sendEmptyMessage(REFRESH_NAME);
		}
	}
}
