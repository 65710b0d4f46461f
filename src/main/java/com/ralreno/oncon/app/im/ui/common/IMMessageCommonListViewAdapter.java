/*
 * Adapter that turns each SIXmppMessage of a chat thread into a list row. getView reuses row views
 * through ViewHolder and sets the time label, avatars and alignment from the message direction,
 * plus a spinner or error icon for sent messages. It then fills the row with a body built by
 * IMMessageFormat.parseMsgView and, for normal rows, a device or send-status view. Audio bodies
 * are registered in audioMap by audio path; that map and the data list are also handed to the
 * click listeners, which locate a row's message through the R.id.tag_position tag set here.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.ResourceUtil;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.app.im.data.IMThreadData;
import com.ralreno.oncon.app.im.ui.IMMessageFormat;
import com.ralreno.oncon.app.im.ui.MsgOnClickListener;
import com.ralreno.oncon.app.im.ui.MsgOnLongClickListener;
import com.ralreno.oncon.app.im.ui.ReSendOnClickListener;
import com.ralreno.oncon.app.im.ui.audio.MiniIlbcPlayerView;
import com.ralreno.oncon.app.im.util.IMUtil;
import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.widget.MsgDeviceView;
import com.ralreno.oncon.widget.MsgRoundAngleImageView;
import com.ralreno.oncon.widget.MsgSendStatusView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class IMMessageCommonListViewAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private String mOnconId = "";
	/**
	 * Set only for one-to-one threads; it stays null for groups.
	 */
	private String mNickName;
	private ArrayList<SIXmppMessage> mDatas;
	private boolean mIsGroup;
	/**
	 * Weak-keyed and synchronized. The constructor hands this exact map to MsgOnClickListener, so
	 * setAudioMap changes only this field, and the listener keeps the map it was given.
	 */
	private Map<String, MiniIlbcPlayerView> audioMap = Collections.synchronizedMap(new WeakHashMap<String, MiniIlbcPlayerView>());
	private ContactController mContactController;
	Bitmap leftHeadBitmap;
	Bitmap rightHeadBitmap;
	private ResourceUtil rawResourceUtil;
	// 消息长按监听器
	View.OnLongClickListener mOnLongClickListener;
	// 消息重发监听器
	View.OnClickListener resendOnClickListener;
	// 消息点击监听器
	View.OnClickListener mOnClickListener;

	/**
	 * Static, so it is shared by every adapter; MiniIlbcPlayerView.playAudio writes the path of
	 * the message being toggled.
	 */
	public static String audioPath = "";

	public IMMessageCommonListViewAdapter(Context context, String onconid, String nickName,
			ArrayList<SIXmppMessage> datas, IMThreadData.Type type) {
		super();
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mOnconId = onconid;
		readHeadpic();
		// Group detection compares enum ordinals, which gives the same result as comparing the
		// constants.
		mIsGroup = (type.ordinal() == IMThreadData.Type.GROUP.ordinal());
		if (!mIsGroup)
			mNickName = nickName;
		mDatas = datas;
		try {
			// If ResourceUtil fails, rawResourceUtil stays null and is passed on as null to
			// parseMsgView.
			rawResourceUtil = new ResourceUtil(context,"raw");
		} catch (Exception e) {
			e.printStackTrace();
		}
		mContactController = new ContactController(mContext);
		// Each listener receives the same mDatas list and resolves rows through the
		// R.id.tag_position tag set in getView.
		mOnLongClickListener = new MsgOnLongClickListener(context, mDatas, mOnconId);
		if (mIsGroup) {
			resendOnClickListener = new ReSendOnClickListener(context, mDatas, onconid, SIXmppThreadInfo.Type.GROUP);
		} else {
			resendOnClickListener = new ReSendOnClickListener(context, mDatas, onconid, SIXmppThreadInfo.Type.P2P);
		}
		mOnClickListener = new MsgOnClickListener(context, mDatas, audioMap, mNickName, mOnconId);
	}

	public Map<String, MiniIlbcPlayerView> getAudioMap() {
		return audioMap;
	}

	public void setAudioMap(Map<String, MiniIlbcPlayerView> audioMap) {
		this.audioMap = audioMap;
	}

	public int getCount() {
		// A null list counts as empty, so getView is never asked for a row in that case.
		return mDatas == null ? 0 : mDatas.size();
	}

	public Object getItem(int position) {
		return mDatas == null ? null : mDatas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the findViewById lookups so that a recycled row skips them.
	 */
	static class ViewHolder {
		LinearLayout messageBg;
		MsgRoundAngleImageView leftHeadImage;
		ImageView rightHeadImage;
		LinearLayout message;
		TextView timeTextView;
		ImageView errorStatus;
		ProgressBar loadingStatus;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final SIXmppMessage data = mDatas.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.app_im_message_listitem, null);
			viewHolder.messageBg = (LinearLayout) convertView
					.findViewById(R.id.im_message_listitem_Layout_messagebg);
			viewHolder.message = (LinearLayout) convertView
					.findViewById(R.id.im_message_listitem_msg);
			viewHolder.errorStatus = (ImageView) convertView
					.findViewById(R.id.im_message_listitem_status);
			viewHolder.loadingStatus = (ProgressBar) convertView
					.findViewById(R.id.im_message_listitem_loadingstatus);
			viewHolder.leftHeadImage = (MsgRoundAngleImageView) convertView
					.findViewById(R.id.im_message_listitem_lefthead);
			viewHolder.rightHeadImage = (ImageView) convertView
					.findViewById(R.id.im_message_listitem_righthead);
			viewHolder.timeTextView = (TextView) convertView
					.findViewById(R.id.im_message_listitem_TextView_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String time = IMUtil.getStringByTime(data.getTime());
		if (StringUtils.isNull(time)) {
			viewHolder.timeTextView.setVisibility(View.GONE);
		} else {
			viewHolder.timeTextView.setText(time);
			viewHolder.timeTextView.setVisibility(View.VISIBLE);
		}

		// Both status views are hidden first because a recycled row may still show them from its
		// previous message.
		viewHolder.errorStatus.setVisibility(View.GONE);
		viewHolder.loadingStatus.setVisibility(View.GONE);
		
		// Call notices are recognised by their exact text content.
		boolean isSIP = IMMessageFormat.SIP_MSG.equals(data.getTextContent());
		
		boolean isMissed = IMMessageFormat.MISSED_SIP_MSG.equals(data
				.getTextContent());
		String nameString="";
		// Call notices, intercom, system and news rows are centred and show no avatars.
		if (isSIP 
				|| isMissed
				||data.getContentType() == SIXmppMessage.ContentType.TYPE_INTERCOM
				||data.getContentType() == SIXmppMessage.ContentType.TYPE_SYSTEM
				||data.getContentType() == SIXmppMessage.ContentType.TYPE_NEWS) {
			viewHolder.leftHeadImage.setVisibility(View.GONE);
			viewHolder.rightHeadImage.setVisibility(View.GONE);
			viewHolder.messageBg.setGravity(Gravity.CENTER);
		} else {
			Bitmap bitmap = null;
			if (data.getSourceType() == SIXmppMessage.SourceType.RECEIVE_MESSAGE) {
				//当时群成员名片负值
				if(mIsGroup){
					nameString = mContactController.findNameByMobile(data.getFrom());
					bitmap = HeadBitmapData.getInstance().loadHeadBitmapWithoutCheckUpdate(data.getFrom());
				}
				viewHolder.leftHeadImage.setVisibility(View.VISIBLE);
				viewHolder.rightHeadImage.setVisibility(View.INVISIBLE);
				
				if (mIsGroup) {
					if (bitmap != null) {
						viewHolder.leftHeadImage.setImageBitmap(bitmap);
					}else {
						viewHolder.leftHeadImage.setImageResource(R.drawable.qmen);
					}
				}else {
					if (leftHeadBitmap != null) {
						viewHolder.leftHeadImage.setImageBitmap(leftHeadBitmap);
					}else {
						viewHolder.leftHeadImage.setImageResource(R.drawable.qmen);
					}
				}
				
				if (mIsGroup) {
					viewHolder.leftHeadImage.setInfo(data.getFrom(),nameString);
				}else {
					viewHolder.leftHeadImage.setInfo(mOnconId, mNickName);
				}
				
				viewHolder.messageBg.setGravity(Gravity.LEFT);
			} else if (data.getSourceType() == SIXmppMessage.SourceType.SEND_MESSAGE) {
				viewHolder.leftHeadImage.setVisibility(View.INVISIBLE);
				viewHolder.rightHeadImage.setVisibility(View.VISIBLE);
				if(rightHeadBitmap == null){
					viewHolder.rightHeadImage.setImageResource(R.drawable.qmen);
				}else{
					viewHolder.rightHeadImage.setImageBitmap(rightHeadBitmap);
				}
				viewHolder.messageBg.setGravity(Gravity.RIGHT);
				// Draft messages show the spinner, and failed ones show the error icon, tagged
				// with the position and wired to resend.
				switch (data.getStatus()) {
				case STATUS_DRAFT:
					viewHolder.loadingStatus.setVisibility(View.VISIBLE);
					break;
				case STATUS_ERROR:
					viewHolder.errorStatus.setVisibility(View.VISIBLE);
					viewHolder.errorStatus.setTag(R.id.tag_position, position);
					viewHolder.errorStatus.setOnClickListener(resendOnClickListener);
					break;
				default:

					break;
				}
			}
		}

		// The previous body is removed because the row may be reused.
		viewHolder.message.removeAllViews();
		View view;
		// In groups the call-notice flags are always passed as false to parseMsgView.
		if (mIsGroup) {
			view = IMMessageFormat.parseMsgView(mContext, data, position,
					rawResourceUtil, mContactController, false, false,leftHeadBitmap,rightHeadBitmap);
		} else {
			view = IMMessageFormat.parseMsgView(mContext, data, position,
					rawResourceUtil, mContactController, isSIP, isMissed,leftHeadBitmap,rightHeadBitmap);
		}
		
		if (isSIP
				|| isMissed
				||data.getContentType() == SIXmppMessage.ContentType.TYPE_INTERCOM
				||data.getContentType() == SIXmppMessage.ContentType.TYPE_SYSTEM
				||data.getContentType() == SIXmppMessage.ContentType.TYPE_NEWS) {
			// Centred rows get a fully transparent background instead of a bubble.
			view.setBackgroundColor(0x00000000);
		}else {
			if (data.getSourceType() == SIXmppMessage.SourceType.RECEIVE_MESSAGE) {
				view.setBackgroundResource(R.drawable.bg_msg_incoming);
			} else if (data.getSourceType() == SIXmppMessage.SourceType.SEND_MESSAGE) {
				view.setBackgroundResource(R.drawable.bg_msg_outgoing);
			}
		}
		
		// Restores full opacity on every row, since dynamic-expression rows set the alpha to 0
		// below.
		view.getBackground().setAlpha(255);
		
		view.setTag(R.id.tag_position, position);
		view.setOnLongClickListener(mOnLongClickListener);
		view.setOnClickListener(mOnClickListener);
		viewHolder.message.addView(view);

		if(data.getContentType() == SIXmppMessage.ContentType.TYPE_AUDIO){
			// The cast requires parseMsgView to return a MiniIlbcPlayerView for audio messages;
			// two messages with the same path keep only the latest view.
			audioMap.put(data.getAudioPath(), (MiniIlbcPlayerView)view);
		}else if (data.getContentType() == SIXmppMessage.ContentType.TYPE_DYN_EXP) {
			view.getBackground().setAlpha(0); 
		}
		
		// The extras are added only to normal rows: the device view always for group senders, but
		// only when hasDeviceType for one-to-one rows, and the send status only when
		// hasSendStatus.
		if (isSIP
				|| isMissed
				||data.getContentType() == SIXmppMessage.ContentType.TYPE_INTERCOM
				||data.getContentType() == SIXmppMessage.ContentType.TYPE_SYSTEM
				||data.getContentType() == SIXmppMessage.ContentType.TYPE_NEWS) {
//			不显示设备类型
		}else {
			if (data.getSourceType() == SIXmppMessage.SourceType.RECEIVE_MESSAGE) {
				if(mIsGroup){
					//显示群成员设备类型
					MsgDeviceView deviceView = new MsgDeviceView(mContext);
					deviceView.setFromName(nameString);
					deviceView.setMessage(data);
					viewHolder.message.addView(deviceView);
				}else {
					//显示设备类型
					MsgDeviceView deviceView = new MsgDeviceView(mContext);
					deviceView.setMessage(data);
					if (deviceView.hasDeviceType) {
						viewHolder.message.addView(deviceView);
					}
				}
			} else if (data.getSourceType() == SIXmppMessage.SourceType.SEND_MESSAGE) {
				//显示发送状态
				MsgSendStatusView sendStatusView = new MsgSendStatusView(mContext);
				sendStatusView.setMessage(data);
				if (sendStatusView.hasSendStatus) {
					viewHolder.message.addView(sendStatusView);
				}
			}
		}

		return convertView;
	}
	
	private void readHeadpic() {
		
	}

	public void notifyDataSetChanged() {
		readHeadpic();
		super.notifyDataSetChanged();
	}
	
}
