/*
 * Handles taps on chat message views: the view's tag under R.id.tag_position gives an index into
 * the message list, and the message's content type picks the action. Image, talking-picture,
 * dynamic-expression and file messages open a viewer activity with the message's path and id, and
 * audio messages replay through the player view registered for their audio path. Snapshot images
 * open, for a result, only once their file exists.
 */
package com.ralreno.oncon.app.im.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.View;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.FileCore;
import com.ralreno.oncon.activity.SnapImageShowActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.audio.MiniIlbcPlayerView;

import java.util.ArrayList;
import java.util.Map;

public class MsgOnClickListener implements View.OnClickListener {
	
	
	/**
	 * The caller's list is held, not copied, so changes the caller makes to it are seen on the
	 * next tap.
	 */
	private ArrayList<SIXmppMessage> mDatas;
	private Context mContext;
	/**
	 * Player views keyed by audio path, looked up for audio messages.
	 */
	private Map<String, MiniIlbcPlayerView> audioMap;
	private String mNickName;
	private String mOnconId;

	
	public MsgOnClickListener(Context context,final ArrayList<SIXmppMessage> datas,Map<String, MiniIlbcPlayerView> audioMap,String nickName,String onconId){
		this.mContext = context;
		this.mDatas = datas;
		this.audioMap = audioMap;
		this.mNickName = nickName;
		this.mOnconId = onconId;
	}
	
	@Override
	public void onClick(View v) {
		// Whoever binds the view must set an Integer tag that is a valid index into mDatas; a
		// missing tag fails on unboxing.
		int position = (Integer) v.getTag(R.id.tag_position);
		SIXmppMessage d = mDatas.get(position);
        SpannableString msg = IMMessageFormat.parseMessageForDisplay(mContext, d);
		Intent intent;
        switch(d.getContentType()){
	        case TYPE_TEXT:
	        	if(IMMessageFormat.SIP_MSG.equals(d.getTextContent()) || IMMessageFormat.MISSED_SIP_MSG.equals(d.getTextContent())){//语音通话
	        	}
	        	break;
	        case TYPE_IMAGE:
	        	// ImageShowActivity reads these same "filepath" and "fileid" keys.
	        	intent = new Intent(mContext, ImageShowActivity.class);
	    		intent.putExtra("filepath", d.getImagePath());//大图的路径
	    		intent.putExtra("fileid", d.getImageFileId());//大图的文件id
	    		mContext.startActivity(intent);
	            break;
            case TYPE_AUDIO:
                MiniIlbcPlayerView playerView = audioMap.get(d.getAudioPath());
                // Plays only when a player view is registered for this audio path and holds a
                // message.
                if(playerView!=null && playerView.getMessage()!=null){
                    playerView.playAudio();
                }
                break;
            case TYPE_LOC:
            	String[] result = IMMessageFormat.getLocString(d.getTextContent());
				if(result!=null && result[0]!=null && result[1]!=null){
					String des = result[2];
				}
				break;
            case TYPE_DYN_EXP:
            	//表情解析
            	String result1 = IMMessageFormat.getFaceName(msg);
            	if (result1.indexOf(".") != -1)
    				result1 = result1.substring(0,result1.indexOf("."));			
            	try {
        		     intent = new Intent(mContext, GifSHowActivity.class);
        		     intent.putExtra("mResID", result1);
        		     mContext.startActivity(intent);
    		    } catch (Exception e) 
    		    {
    		           e.printStackTrace();
    		    }
            	break;
            	//会说图片
        	case TYPE_TALK_PIC:
        		// Same extras as a plain image, plus the audio path under "audioid".
        		intent = new Intent(mContext, TalkPicImageShowActivity.class);
        		intent.putExtra("filepath", d.getImagePath());//大图的路径
        		intent.putExtra("fileid", d.getImageFileId());//大图的文件id
        		intent.putExtra("audioid", d.getAudioPath());
        		mContext.startActivity(intent);
        		break;
        		//阅后即焚图片
        	case TYPE_SNAP_PIC:
	        	// Opens only once the image is on disk; a tap before then does nothing.
	        	if(FileCore.isExists(d.getImagePath())){//下载完成才能打开
	        		intent = new Intent(mContext, SnapImageShowActivity.class);
	        		// Passes two times: 0, then the message's snap time.
	        		ArrayList<Integer> times = new ArrayList<Integer>();
	        		times.add(0);
	        		times.add(d.getSnapTime());
	        		intent.putIntegerArrayListExtra("times", times);
	        		intent.putExtra("filepath", d.getImagePath());//大图的路径
	        		intent.putExtra("fileid", d.getImageFileId());//大图的文件id
	        		// The source type goes as its ordinal, and the position goes too, so the
	        		// result can be matched to this message; mContext must be an Activity for the
	        		// cast below.
	        		intent.putExtra("sendmessage", d.getSourceType().ordinal());
	        		intent.putExtra("position", position);
	        		((Activity)mContext).startActivityForResult(intent, 101000);
	        	}
	        	break;
        	case TYPE_FILE:
        		try {
        			 intent = new Intent(mContext, FileShowActivity.class);
        			 // The file id is passed under "url" and the display name under "name".
        			 intent.putExtra("path", d.getImagePath());
        			 intent.putExtra("url", d.getImageFileId());
        			 intent.putExtra("name", d.getImageName());
        			 mContext.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
        		break;
        	default:
        		break;
		}
	}
}
