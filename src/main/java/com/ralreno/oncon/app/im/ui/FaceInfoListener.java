/*
 * Shows the result of a network lookup for a dynamic face image in a given view. When the lookup
 * returns face data, the face file name is joined to the face folder to get the local path and to
 * the data's sub-URL to get the remote one, and loading is posted to the handler. When no face
 * data comes back, the view gets the default image.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Context;
import android.os.Handler;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.app.im.util.IMConstants;
import com.ralreno.oncon.data.GifFaceData;
import com.ralreno.oncon.data.db.FaceHelper;
import com.ralreno.oncon.net.NetInterfaceStatusDataStruct;
import com.ralreno.oncon.net.NetInterfaceWithUI;
import com.ralreno.oncon.widget.GifStaticImageView;

import java.io.File;
import java.io.IOException;

class FaceInfoListener implements NetInterfaceWithUI.NetInterfaceListener {
	private final String resultHasExt;
	private final Handler handler;
	private final GifStaticImageView faceView;
	private final Context context;

	FaceInfoListener(final String resultHasExt, final Handler handler, final GifStaticImageView faceView, final Context context) {
		this.resultHasExt = resultHasExt;
		this.handler = handler;
		this.faceView = faceView;
		this.context = context;
	}

	@Override
	public void finish(NetInterfaceStatusDataStruct niStatusData) {
		// A null status changes nothing, so the view keeps whatever it already shows.
		if(niStatusData != null){
			final GifFaceData faceListData = (GifFaceData) niStatusData.getObj();
			if(faceListData != null){
				final String picLocalPath = IMConstants.PATH_FACE_PICTURE.concat(resultHasExt);
				// A name that resolves outside the face folder gets the default image and is never
				// loaded.
				if(!isInFaceFolder(picLocalPath)){
					faceView.setImageResource(R.drawable.default_image);
					return;
				}
				final String picRemoteUrl = faceListData.getSuburl().concat(resultHasExt);
				handler.post(
						new Runnable() {
							@Override
							public void run() {
								FaceHelper.loadGifFaceNew(context, picRemoteUrl, picLocalPath, resultHasExt, faceView, faceListData);
							}
						}
				);
			}else{
				faceView.setImageResource(R.drawable.default_image);
			}
		}
	}

	private static boolean isInFaceFolder(String path) {
		try {
			String basePath = new File(IMConstants.PATH_FACE_PICTURE).getCanonicalPath();
			// The trailing separator keeps a sibling directory whose name merely starts with the
			// folder's name from passing the prefix test. An IOException counts as outside.
			if(!basePath.endsWith(File.separator)) basePath = basePath + File.separator;
			return new File(path).getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
}
