/*
 * The adapter is also the grid's item click listener. getView fills each cell with the face's
 * description and its picture from showFace, which is static and needs only a context and an image
 * view. onItemClick sends the tapped face through OnconIMCore. On a non-null message it records
 * the message in ImData, appends it to the screen's own message list, and then calls the lister.
 */
package com.ralreno.oncon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.util.IMConstants;
import com.ralreno.oncon.app.im.util.IMUtil;
import com.ralreno.oncon.data.GifFaceData;
import com.ralreno.oncon.data.db.FaceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The face panel of the chat: one cell a face (picture and description); a tap sends that face to
 * the conversation and tells the screen through FaceGroupLister.
 */
public class GridViewFaceAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	/** Told after a face was sent, so the screen redraws its list. */
	public interface FaceGroupLister {
		void faceSendResult();
	}

	private final Context mContext;
	private final List<GifFaceData> mFaces;
	private final String mOnconId;
	private final boolean mIsGroup;
	/**
	 * The screen's message list, passed in; sent faces are appended to it in place so the screen
	 * sees them.
	 */
	private final ArrayList<SIXmppMessage> mMsgs;
	private final FaceGroupLister mLister;

	public GridViewFaceAdapter(Context context, List<GifFaceData> faces, String onconId, boolean isGroup,
			ArrayList<SIXmppMessage> msgs, FaceGroupLister lister) {
		mContext = context;
		mFaces = faces;
		mOnconId = onconId;
		mIsGroup = isGroup;
		mMsgs = msgs;
		mLister = lister;
	}

	public int getCount() {
		return mFaces.size();
	}

	public Object getItem(int position) {
		return mFaces.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with the parent and false, so the cell takes the grid's layout params
			// without being attached here.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_face, parent, false);
		}
		GifFaceData face = mFaces.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.item_face_image);
		((TextView) convertView.findViewById(R.id.item_face_image_name)).setText(StringUtils.repNull(face.getImage_des()));
		showFace(mContext, face, image);
		return convertView;
	}

	/** A bundled face ("0") by its drawable name; a fetched one ("1") from its file, fetched first when missing. */
	public static void showFace(Context context, GifFaceData face, ImageView image) {
		if ("0".equals(face.getIsdefault())) {
			// getIdentifier returns 0 when no drawable has that name, which falls back to
			// default_image.
			int id = context.getResources().getIdentifier(face.getImage_name(), "drawable", context.getPackageName());
			image.setImageResource(id != 0 ? id : R.drawable.default_image);
		} else {
			// The image name plus the extension, e.g. "smile" and "gif" give "smile.gif". It is
			// appended to suburl for the download address and to PATH_FACE_PICTURE for the local
			// path.
			String fileName = face.getImage_name() + "." + face.getExtension_name();
			// Set first so a recycled cell doesn't keep showing its previous face while FaceHelper
			// handles this one.
			image.setImageResource(R.drawable.default_image);
			FaceHelper.loadGifFaceNew(context, StringUtils.repNull(face.getSuburl()) + fileName,
					IMConstants.PATH_FACE_PICTURE + fileName, fileName, image, face);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GifFaceData face = mFaces.get(position);
		// Sends the file name and the description. A null return skips storing, appending and the
		// callback.
		SIXmppMessage message = OnconIMCore.getInstance().sendDynExpMessage(mOnconId,
				face.getImage_name() + "." + face.getExtension_name(), mIsGroup, StringUtils.repNull(face.getImage_des()));
		if (message != null) {
			// Group chats are keyed by the group id itself, one-to-one chats by IMUtil.getInfosJid
			// of the id.
			ImData.getInstance().addMessageData(mIsGroup ? mOnconId : IMUtil.getInfosJid(mOnconId), message);
			mMsgs.add(message);
			// The lister is optional; without one the message is still stored and appended.
			if (mLister != null) {
				mLister.faceSendResult();
			}
		}
	}
}
