/*
 * Turns chat messages into display text and views. parseMessageForDisplay maps each content type
 * to a SpannableString, which is either the message text, a fixed label, or an icon span from
 * resourceImageToSapSpannableString. parseMsgView picks a widget per content type and falls back
 * to a linkified TextView holding that text. The get* helpers and parseExtMsg split
 * '|||'-separated key=value payloads. For dynamic faces, parseMsgView uses a bundled resource, a
 * stored file, or an asynchronous lookup reported through FaceInfoListener.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.ResourceUtil;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppMessage.ContentType;
import com.ralreno.oncon.app.im.ui.audio.MiniIlbcPlayerView;
import com.ralreno.oncon.app.im.util.ExternalStorageUtil;
import com.ralreno.oncon.app.im.util.IMConstants;
import com.ralreno.oncon.app.im.util.IMUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.GifFaceData;
import com.ralreno.oncon.data.db.FaceHelper;
import com.ralreno.oncon.widget.GifStaticImageView;
import com.ralreno.oncon.widget.LocationView;
import com.ralreno.oncon.widget.MsgFileView;
import com.ralreno.oncon.widget.MsgImageView;
import com.ralreno.oncon.widget.MsgIntercomView;
import com.ralreno.oncon.widget.MsgNewsView;
import com.ralreno.oncon.widget.MsgSIPView;
import com.ralreno.oncon.widget.MsgSnapPicView;
import com.ralreno.oncon.widget.MsgSystemView;
import com.ralreno.oncon.widget.TalkPicView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * All label constants are read from resources during class initialization, so
 * MyApplication.getInstance() must already return the application the first time this class is
 * touched.
 */
public class IMMessageFormat {
	/**
	 * 默认文件缓存目录
	 */
	public static final String FILE_TEMP_DIC = Environment.getExternalStorageDirectory()+"/com.ralreno.chewutong/oncon/temp/";

	/**
	 * 图片消息.
	 */
	public static final String IMAGE_MSG = MyApplication.getInstance().getString(R.string.image);
	

	/**
	 * 语言对讲请求消息
	 */
	public static final String INTERCOM_INIT_MSG = MyApplication.getInstance().getString(R.string.im_intercom_init_msg);
	
	/**
	 * 语言对讲消息
	 */
	public static final String INTERCOM_MSG = MyApplication.getInstance().getString(R.string.im_intercom_msg);
	
	/**
	 * 文件消息.
	 */
	public static final String FILE_MSG = MyApplication.getInstance().getString(R.string.file_msg);


	/**
	 * 不认识的消息类型
	 */
	public static final String UNKNOWN_MSG = MyApplication.getInstance().getString(R.string.im_unknown_type_msg);


	/**
	 * 通话消息
	 */
	public static final String SIP_MSG = MyApplication.getInstance().getString(R.string.sip_msg_info);


	/**
	 * 未接来电消息
	 */
	public static final String MISSED_SIP_MSG = MyApplication.getInstance().getString(R.string.missed_sip_msg_info);
	
	/**
	 * 闪照消息(以文字形式展现)
	 */
	public static final String SNAP_PIC_MSG = MyApplication.getInstance().getString(R.string.snap_pic);
	
	/**
	 * Labels and values pair by index. parseMessageForDisplay replaces each label with the value
	 * at the same index, so the value array needs at least as many entries as the label array.
	 */
	private static final String[] param_appmsg_labels = MyApplication.getInstance().getResources().getStringArray(R.array.param_appmsg_label);
	
	private static final String[] param_appmsg_values = MyApplication.getInstance().getResources().getStringArray(R.array.param_appmsg_value);

	public static SpannableString parseMessageForDisplay(Context mContext, SIXmppMessage msg){
		// Stays null when msg is null, so callers get null rather than empty text.
		SpannableString msgSpannableString = null;
		if(msg != null){
			switch (msg.getContentType()) {
			case TYPE_TEXT:
				msgSpannableString = new SpannableString(msg.getTextContent());
				break;
			case TYPE_IMAGE:
				msgSpannableString = new SpannableString(IMAGE_MSG);
				break;
			case TYPE_AUDIO:
				int seconds = 0;
				String audioSeconds = "";
				//语音处理成语音图标和秒数
				seconds = IMUtil.getAudioSeconds(msg.getAudioPath());
				// The leading space separates the count from the play icon, e.g. 5 seconds gives
				// the suffix ' 5秒'.
				audioSeconds = " "+seconds+"秒";
				msgSpannableString = resourceImageToSapSpannableString(mContext,R.drawable.media_play,null,audioSeconds);
				break;
			case TYPE_LOC:
				msgSpannableString = new SpannableString(msg.getTextContent());
				break;
			case TYPE_DYN_EXP:
				msgSpannableString = new SpannableString(msg.getTextContent());
				break;
			case TYPE_SNAP_PIC:
				msgSpannableString = new SpannableString(SNAP_PIC_MSG);
				break;
			case TYPE_INTERCOM:
				msgSpannableString = new SpannableString(INTERCOM_INIT_MSG);
				break;
			case TYPE_APP_MSG:
				//去掉扩展消息头，再把参数标签替换成显示文字
				String tx1 = msg.getTextContent().replaceAll("m1_extend_msg@@@sitech-oncon@@@v1.0\\|\\|\\|type=7\\|\\|\\|", "");
				// Keeps only what follows the first '|||' left after the header is removed; the +3
				// skips the separator itself.
				tx1 = tx1.substring(tx1.indexOf("|||")+3);
				if( (param_appmsg_labels!=null) && param_appmsg_values!=null ){
					for (int i = 0; i <  param_appmsg_labels.length; i++) {
						// replaceAll treats each label as a regular expression. Replacements run
						// in array order, so a later label also sees text produced by earlier
						// ones.
						tx1 = tx1.replaceAll(param_appmsg_labels[i], param_appmsg_values[i]);
					}
				}
				msgSpannableString = new SpannableString(tx1);
				break;
			case TYPE_FILE:
				msgSpannableString = new SpannableString(FILE_MSG);
				break;
			case TYPE_SYSTEM:
				String text = msg.getTextContent();
				// A missing system text is shown as an empty string.
				if(StringUtils.isNull(text)) text = "";
				msgSpannableString = new SpannableString(text);
				break;
			case TYPE_MUSIC:
				msgSpannableString = new SpannableString(msg.getTextContent());
				break;
			default:
				msgSpannableString = new SpannableString(UNKNOWN_MSG);
				break;
			}
		}
		return msgSpannableString;
	}

	/**
	 * 解析音乐的数据
	 * @param msg (songId=1001|||songName=示例歌曲|||singer=示例歌手|||
	 * 		songPath=http://music.example/source/1001.mp4|||
	 * 		bigImgPath=http://music.example/images/1001_big.jpg|||
	 * 		smallImgPath=http://music.example/images/1001_small.jpg)
	 * @return 对应的数据每一项包括 {"songId","songName","singer","songPath","bigImgPath","smallImgPath"}
	 */
	public static String[] getMusicInfo(String msg){
		// Slots stay null for keys the payload lacks. Each segment is tested against every key,
		// and later matches overwrite earlier ones. The value starts one character past the key to
		// skip the '='. For example, 'songName=Hello' gives result[1] = 'Hello', starting at index
		// 0 + 8 + 1 = 9.
		String[] result = new String[6];
		String[] music_result = msg.split("\\|\\|\\|");
		for(String value:music_result){
			if(value!=null&&value.indexOf("songId")!=-1){
				result[0] = value.substring(value.indexOf("songId")+"songId".length()+1);
			}
			if(value!=null&&value.indexOf("songName")!=-1){
				result[1] = value.substring(value.indexOf("songName")+"songName".length()+1);
			}
			if(value!=null&&value.indexOf("singer")!=-1){
				result[2] = value.substring(value.indexOf("singer")+"singer".length()+1);
			}
			if(value!=null&&value.indexOf("songPath")!=-1){
				result[3] = value.substring(value.indexOf("songPath")+"songPath".length()+1);
			}
			if(value!=null&&value.indexOf("bigImgPath")!=-1){
				result[4] = value.substring(value.indexOf("bigImgPath")+"bigImgPath".length()+1);
			}
			if(value!=null&&value.indexOf("smallImgPath")!=-1){
				result[5] = value.substring(value.indexOf("smallImgPath")+"smallImgPath".length()+1);
			}
		}
		return result;
	}
	
	/**
	 * 解析地理位置数据
	 * @param msg (loc=<地址>|||long=<经度>|||lat=<纬度>)
	 * @return 对应的数据每一项包括 {"loc","long", "lat"}
	 */
	public static String[] getLocString(String msg){
		// Uses the same scheme as getMusicInfo. For example, 'loc=Home|||long=120.1|||lat=30.2'
		// yields {'Home', '120.1', '30.2'}, and a missing key leaves its slot null.
		String[] result = new String[3];
		String[] loc_String = msg.split("\\|\\|\\|");
		for(String value:loc_String){
			if(value!=null&&value.indexOf("loc")!=-1){
				result[0] = value.substring(value.indexOf("loc")+"loc".length()+1);
			}
			if(value!=null&&value.indexOf("long")!=-1){
				result[1] = value.substring(value.indexOf("long")+"long".length()+1);
			}
			if(value!=null&&value.indexOf("lat")!=-1){
				result[2] = value.substring(value.indexOf("lat")+"lat".length()+1);
			}
		}
		return result;
	}
	
	/**
	 * 解析动态表情数据
	 */
	public static String getFaceName(SpannableString msg){
		// Returns empty when no segment contains 'name'; with several matches the last one wins.
		// For TYPE_DYN_EXP the display string passed in is the raw message text.
		String result = "";
		String[] loc_String = msg.toString().split("\\|\\|\\|");
		for(String value:loc_String){
			if(value!=null&&value.indexOf("name")!=-1){
				result = value.substring(value.indexOf("name")+"name".length()+1);
			}
		}
		return result;
	}
	/**
	 * @param res 替换的图片资源
	 * @param preString 要显示的前缀文本(包括相应的空格)
	 * @param lastString 要显示的后缀文本(包括相应的空格)
	 */
	public static SpannableString resourceImageToSapSpannableString(
			Context mContext,int res,String preString,String lastString){
		SpannableString spanString = null;
		// Returns null when mContext is null.
		if(mContext != null){
			ImageSpan imageSpan = new ImageSpan(mContext, res);
			if(preString==null) preString="";
			if(lastString==null) lastString="";
			String spanText = preString+"[图片]"+lastString;
			spanString = new SpannableString(spanText);
			// The image span covers exactly the placeholder. With no prefix and the suffix ' 5秒',
			// the text is '[图片] 5秒' and the span runs from 0 to 4.
			spanString.setSpan(imageSpan,preString.length(), preString.length()+"[图片]".length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return spanString;
	}
	/**
	 * 根据选中的图片的path,显示在文本框
	 * @param path 图片路径
	 * @param preString 要显示的前缀文本(包括相应的空格)
	 * @param lastString 要显示的后缀文本(包括相应的空格)
	 */
	public static SpannableString imageToSpannableString(
			Context mContext,String path,String preString,String lastString){
		ExternalStorageUtil.show(mContext);
		SpannableString spanString = null;
		if(mContext != null){
			// An empty path falls back to the bundled default image.
			Bitmap bitmap = StringUtils.isNull(path) ? BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_image) : BitmapFactory.decodeFile(path);
			ImageSpan imageSpan = new ImageSpan(mContext, bitmap);
			if(preString==null) preString="";
			if(lastString==null) lastString="";

			String spanText = preString+"[图片]"+lastString;
			spanString = new SpannableString(spanText);
			BitmapDrawable temp_drawable = ((BitmapDrawable)imageSpan.getDrawable());
			// If decoding produced no bitmap, no span is set and the literal placeholder text is
			// displayed.
			if(temp_drawable!=null && temp_drawable.getBitmap()!=null){
				spanString.setSpan(imageSpan,preString.length(), preString.length()+"[图片]".length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}
		return spanString;
	}
	
	/**
	 * 多SIXmppMessage.ContentType.TYPE_APP_MSG的消息类型的扩展消息进行解析，返回其携带的外部参数列表
	 */
	public static HashMap<String,String> parseExtMsg(String msgTextContent){
		HashMap<String,String> extParams = new HashMap<String,String>();
		String[] elements = msgTextContent.split("\\|\\|\\|");
		// The first element is treated as a header and skipped, so input without any '|||' gives
		// an empty map.
		if(elements==null || (elements!=null&&elements.length<=1) ){
			return extParams;
		}else{
			
			for (int i = 1; i < elements.length; i++) {
				String[] params = elements[i].split("=");
				// Only segments that split into exactly two parts are kept. 'a=1' becomes a→1,
				// while 'c=' (one part, since split drops trailing empty strings) and 'b=x=y'
				// (three parts) are dropped. A repeated key keeps its last value.
				if( (params!=null) && (params.length==2) ){
					extParams.put(params[0] , params[1]);
				}
			}
			return extParams;
		}
	}

	/**
	 * 根据消息类型生成对应的消息视图
	 */
	public static View parseMsgView(Context mContext, SIXmppMessage d, int pos, ResourceUtil rawResourceUtil, ContactController mContactController, boolean isSIP, boolean isMissedSIP, Bitmap sipHeadL, Bitmap sipHeadR) {
		View view;
		// The checks run in order, so the SIP flags are consulted only for types not matched by an
		// earlier branch.
		if(d.getContentType() == ContentType.TYPE_NEWS){
			view = new MsgNewsView(mContext);
			((MsgNewsView) view).setMessage(d, pos);
		}
		else if(d.getContentType() == ContentType.TYPE_IMAGE){
			view = new MsgImageView(mContext);
			((MsgImageView)view).setMessage(d);
		}
		else if(d.getContentType() == ContentType.TYPE_AUDIO){
			view = new MiniIlbcPlayerView(mContext);
			((MiniIlbcPlayerView)view).setMessage(d);
		}
		else if(d.getContentType() == ContentType.TYPE_LOC){
			view = new LocationView(mContext);
			((LocationView)view).setMessage(d);
		}
		else if(d.getContentType() == ContentType.TYPE_DYN_EXP){
			// Takes the face file name, extension included, from the message's name= segment.
			// result is the part before the first dot, e.g. 'smile.gif' gives 'smile', and it
			// stays empty when there is no dot.
			final String resultHasExt = IMMessageFormat.getFaceName(IMMessageFormat.parseMessageForDisplay(mContext, d));
			String result = "";
			if(resultHasExt.indexOf(".")>= 0){
				result = resultHasExt.substring(0,resultHasExt.indexOf("."));
			}
			final GifStaticImageView faceView = new GifStaticImageView(mContext);
			// Looks up stored face data by the base name in the current user's face store.
			GifFaceData gif = FaceHelper.getInstance(AccountData.getInstance().getUsername()).findImageByImageName(result);

			// For '0', the resource id comes from ResourceUtil.getStringIdx(result). If that
			// throws, the trace is printed and the view is left without an image.
			if(gif != null && gif.getIsdefault() != null && gif.getIsdefault().equals("0")){
				try {
					int resId = ResourceUtil.getStringIdx(result);
					faceView.setImageResource(resId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(gif != null && gif.getIsdefault() != null && gif.getIsdefault().equals("1")){
				// For '1', the file name is rebuilt from the stored extension, e.g. 'smile' and
				// 'gif' give 'smile.gif'. It is then loaded by local path and sub-URL, only if
				// that path resolves inside the face folder.
				String faceName = result.concat(".").concat(gif.getExtension_name());
				final String picLocalPath = IMConstants.PATH_FACE_PICTURE.concat(faceName);
				if(isInFaceFolder(picLocalPath)){
					final String picRemoteUrl = gif.getSuburl().concat(faceName);
					FaceHelper.loadGifFaceNew(mContext, picRemoteUrl, picLocalPath, faceName, faceView, gif);
				}else{
					faceView.setImageResource(R.drawable.default_image);
				}
			}else{
				// An unknown face shows the default image at once. Only when the account has a
				// bound phone number is a lookup posted, and its result reaches FaceInfoListener,
				// which may replace the image.
				final String mobile = AccountData.getInstance().getBindphonenumber();
				faceView.setImageResource(R.drawable.default_image);
				if(!StringUtils.isNull(mobile)){
					// new Handler() binds to the calling thread's Looper, so this branch must run
					// on a thread that has one, such as the UI thread.
					final Handler handler = new Handler();
					final Context context = mContext;
					handler.post(
							new Runnable() {
								@Override
								public void run() {
									FaceHelper.gifFaceFindInfoByName(handler, mobile, resultHasExt, new FaceInfoListener(resultHasExt, handler, faceView, context));
								}
							}
							);
				}

			}
			view = faceView;
		}
		else if(d.getContentType() == ContentType.TYPE_TALK_PIC){
			view = new TalkPicView(mContext);
			((TalkPicView)view).setMessage(d);
		}
		else if(d.getContentType() == ContentType.TYPE_SNAP_PIC){
			view = new MsgSnapPicView(mContext);
			((MsgSnapPicView)view).setMessage(d);
		}
		else if(d.getContentType() == ContentType.TYPE_INTERCOM){
			view = new MsgIntercomView(mContext);
			((MsgIntercomView)view).setMessage(d,mContactController);
		}
		else if(d.getContentType() == ContentType.TYPE_SYSTEM){
			view = new MsgSystemView(mContext);
			((MsgSystemView)view).setMessage(d,mContactController);
		}
		else if(d.getContentType() == ContentType.TYPE_FILE){
			view = new MsgFileView(mContext);
			((MsgFileView)view).setMessage(d);
		}
		else if( (isSIP) || (isMissedSIP) ){
			view = new MsgSIPView(mContext);
			((MsgSIPView)view).setMessage(d,sipHeadL,sipHeadR);//通话消息
		}else{
			// Covers text, music, app messages and any other type not matched above, using the
			// same text as the conversation list.
			SpannableString msg = IMMessageFormat.parseMessageForDisplay(mContext, d);
			TextView textView = new TextView(mContext);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setTextColor(Color.BLACK);
			textView.setTextSize(15);
			textView.setText("");
			textView.append(msg);
			// Linkify.ALL makes web URLs, email addresses, phone numbers and map addresses in the
			// text clickable.
			Linkify.addLinks(textView, Linkify.ALL);
			view = textView;
		}
		return view;
	}

	private static boolean isInFaceFolder(String path) {
		try {
			String basePath = new File(IMConstants.PATH_FACE_PICTURE).getCanonicalPath();
			// Both paths are canonicalized before comparing, so a name containing '..' that leaves
			// the folder fails the prefix test. The added separator stops a sibling directory with
			// a longer name from matching.
			if(!basePath.endsWith(File.separator)) basePath = basePath + File.separator;
			return new File(path).getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
}
