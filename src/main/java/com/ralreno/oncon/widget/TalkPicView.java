/*
 * Shows a chat picture message together with an audio-length label. The constructor inflates the
 * layout and caches screen density, and setMessage fills both views. For sent messages it prefers
 * a local thumbnail file, then the local full image. Otherwise the image comes from a URL built
 * from the thumbnail file id and is cached under the IM temp directory. The audio label is set at
 * once and refreshed after a download if the audio file is missing.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.FileCore;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.data.ThumbnailUtils;
import com.ralreno.oncon.app.im.ui.news.AsyncImageLoader;
import com.ralreno.oncon.app.im.util.IMUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.net.NetInterface;

import java.io.File;

public class TalkPicView extends FrameLayout {
	private ImageView message_talkpic_image; 
	private TextView talkpic_replay;
	/**
	 * Display density from the application's resources; every image callback multiplies bitmap
	 * width and height by it.
	 */
	private float desity; 
	private Resources res;


	public ImageView getMessage_talkpic_image() {
		return message_talkpic_image;
	}

	public void setMessage_talkpic_image(ImageView message_talkpic_image) {
		this.message_talkpic_image = message_talkpic_image;
	}

	public TextView getTalkpic_replay() {
		return talkpic_replay;
	}

	public void setTalkpic_replay(TextView talkpic_replay) {
		this.talkpic_replay = talkpic_replay;
	}

	public TalkPicView(Context context) {
		super(context);
		LayoutInflater.from(getContext()).inflate(R.layout.message_talk_pic, this);
		message_talkpic_image = (ImageView)findViewById(R.id.message_talkpic_image);
		talkpic_replay = (TextView)findViewById(R.id.talkpic_replay);
		res = MyApplication.getInstance().getResources();
		desity = res.getDisplayMetrics().density;
	}
	
	public void setMessage(final SIXmppMessage msg) { 
		AsyncImageLoader asyncImageLoader = AsyncImageLoader.getInstance(); 
		try {
			// Only sent messages may use local files; a sent message with neither file present
			// falls through to the remote thumbnail path below.
			if(msg.getSourceType() == SIXmppMessage.SourceType.SEND_MESSAGE){
				if (!TextUtils.isEmpty(msg.getThumbnailPath())) {
					File f = new File(msg.getThumbnailPath());
					if (f.exists()) {
						asyncImageLoader.loadDrawable(msg.getThumbnailPath(), new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable, String imageUrl) {
								if (null == imageDrawable) {
									Bitmap b = BitmapFactory.decodeResource(res, R.drawable.default_image);
									// Scales the default image by density, e.g. a 100x80 bitmap at
									// density 2 is passed as 200x160.
									b = ThumbnailUtils.extractThumbnail(b, (int) (desity * b.getWidth()), (int) (desity * b.getHeight()));
									message_talkpic_image.setImageBitmap(b);
								} else {
									Bitmap b = ((BitmapDrawable) imageDrawable).getBitmap(); 
									b = ThumbnailUtils.extractThumbnail(b, (int) (desity * b.getWidth()), (int) (desity * b.getHeight()));
									message_talkpic_image.setImageBitmap(b);
								}
							} 
						}, 3015);
						// Returning here keeps the remote-thumbnail path below from also starting
						// a load that would overwrite this image.
						return;
					}
				}
				
				if (!TextUtils.isEmpty(msg.getImagePath())) {
					File f = new File(msg.getImagePath());
					if (f.exists()) {
						asyncImageLoader.loadDrawable(msg.getImagePath(), new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable, String imageUrl) {
								if (null == imageDrawable) {
									Bitmap b = BitmapFactory.decodeResource(res, R.drawable.default_image);
									b = ThumbnailUtils.extractThumbnail(b, (int) (desity * b.getWidth()), (int) (desity * b.getHeight()));
									message_talkpic_image.setImageBitmap(b);
								} else {
									Bitmap b = ((BitmapDrawable) imageDrawable).getBitmap(); 
									b = ThumbnailUtils.extractThumbnail(b, (int) (desity * b.getWidth()), (int) (desity * b.getHeight()));
									message_talkpic_image.setImageBitmap(b);
								}
							}
						}, 3015);
						return; 
					} 
				} 
			}
			
			// Drops the first 11 characters of the id and appends the rest to the download base,
			// so a 15-character id contributes its last 4; ids of 11 characters or fewer yield an
			// empty URL, and a null id throws into the catch below.
			String s = msg.getThumbnailFileId().length() > 11 ? NetInterface.FASTFDS_HTTP_DOWNLOAD_URL
					+ msg.getThumbnailFileId().substring(11) : "";
			String imagePath = IMDataDB.FILE_TEMP_DIC + msg.getThumbnailFileId();

			AsyncImageLoader.ImageCallback thumbnailCallback = new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					if (null == imageDrawable) {
						Bitmap b = BitmapFactory.decodeResource(res, R.drawable.default_image);
						b = ThumbnailUtils.extractThumbnail(b, (int) (desity * b.getWidth()), (int) (desity * b.getHeight()));
						message_talkpic_image.setImageBitmap(b);
					} else {
						Bitmap b = ((BitmapDrawable) imageDrawable).getBitmap(); 
						b = ThumbnailUtils.extractThumbnail(b, (int) (desity * b.getWidth()), (int) (desity * b.getHeight()));
						message_talkpic_image.setImageBitmap(b);
					}
				}
			};
			// Only a path that resolves inside the temp directory is handed to the loader;
			// otherwise the callback runs at once with null and shows the default image.
			if (isInTempDir(imagePath)) {
				asyncImageLoader.loadDrawable(s, imagePath, thumbnailCallback);
			} else {
				thumbnailCallback.imageLoaded(null, s);
			}

		} catch (Exception e) {
			// Any exception thrown while choosing or starting a load leaves the default image.
			message_talkpic_image.setImageResource(R.drawable.default_image);
		}
		
		// The duration label is set in both branches; the else branch also starts an audio
		// download so the label can be refreshed once the file exists.
		if(FileCore.isExists(msg.getAudioPath())){
			talkpic_replay.setText(IMUtil.getAudioSeconds(msg.getAudioPath())+"s");
		} else {
			talkpic_replay.setText(IMUtil.getAudioSeconds(msg.getAudioPath())+"s");
			msg.downloadFile(MyApplication.getInstance(), SIXmppMessage.DownloadType.TYPE_AUDIO,new SIXmppMessage.OnDownloadFileFinishListener() {
				@Override
				public void onDownloadFinish(final SIXmppMessage msg, boolean isSuccess) {
					// Refreshes only when the download succeeded and the file is now present;
					// otherwise the earlier label stays.
					if (isSuccess&& FileCore.isExists(msg.getAudioPath())) {
						Handler handler = new Handler();
						handler.post(new Runnable() {
							@Override
							public void run() {
								talkpic_replay.setText(IMUtil.getAudioSeconds(msg.getAudioPath())+"s");
							}
						});
					}
				}
			});
		}
		
		
	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
	 * test, and the added separator stops a sibling directory whose name merely begins with the
	 * temp path from matching; any exception, including one from a null path, returns false.
	 */
	private static boolean isInTempDir(String path) {
		try {
			String base = new File(IMDataDB.FILE_TEMP_DIC).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (Exception e) {
			return false;
		}
	}
 

}
