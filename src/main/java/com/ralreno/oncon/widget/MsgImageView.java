/*
 * Renders an image chat message as a thumbnail plus a size caption in whole kilobytes. For sent
 * messages, setMessage first tries the local thumbnail file, then the local full image, and loads
 * the first one that exists asynchronously before returning. Otherwise it builds a download URL
 * and a temp-directory cache path from the thumbnail file id, and loads it only if that path stays
 * inside the temp directory. Every load callback shows either the decoded image or a default
 * picture, both rescaled by the display density cached in the constructor.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.data.ThumbnailUtils;
import com.ralreno.oncon.app.im.ui.news.AsyncImageLoader;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.net.NetInterface;

import java.io.File;
import java.io.IOException;

public class MsgImageView extends LinearLayout {
    public ImageView message_image_image;
    public TextView message_image_text;
    
    private Resources res;
    /**
     * Screen density read once from the application resources and used to scale every bitmap this
     * view shows.
     */
    private float desity;
    
    public MsgImageView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.message_image, this);
        message_image_image = (ImageView) findViewById(R.id.message_image_image);
        message_image_text = (TextView) findViewById(R.id.message_image_text);
        res = MyApplication.getInstance().getResources();
        desity = res.getDisplayMetrics().density;
    }
    
    public void setMessage(SIXmppMessage msg) {
        AsyncImageLoader asyncImageLoader = AsyncImageLoader.getInstance();
        try {
            // The caption is set before any loading because the early returns below skip the
            // second assignment at the end. Integer division truncates, so 1536 bytes shows " 1KB"
            // and anything under 1024 shows " 0KB". Any exception leaves the old caption.
            message_image_text.setText(" " + msg.getImageFileSize() / 1024 + "KB");
        } catch (Exception e) {
        }
        try {
        	String imageUrl;
            if (msg.getSourceType() == SIXmppMessage.SourceType.SEND_MESSAGE) {
                if (!TextUtils.isEmpty(msg.getThumbnailPath())) {
                    File f = new File(msg.getThumbnailPath());
                    if (f.exists()) {
                    	asyncImageLoader.loadDrawable(msg.getThumbnailPath(), new AsyncImageLoader.ImageCallback() {
							
							@Override
							public void imageLoaded(Drawable imageDrawable, String imageUrl) {
								if (imageDrawable == null) {
									// 加载默认图
									Bitmap b = BitmapFactory.decodeResource(res, R.drawable.default_image);
									// extractThumbnail is given the source size times the density.
									// For example, a 100x80 bitmap at density 2.0 becomes 200x160,
									// with casts truncating fractions.
									b = ThumbnailUtils.extractThumbnail(b, (int) (MsgImageView.this.desity * b.getWidth()), (int) (MsgImageView.this.desity * b.getHeight()));
		                       	 	message_image_image.setImageBitmap(b);
								} else {
									Bitmap b = ((BitmapDrawable) imageDrawable).getBitmap();
									b = ThumbnailUtils.extractThumbnail(b, (int) (MsgImageView.this.desity * b.getWidth()), (int) (MsgImageView.this.desity * b.getHeight()));
									message_image_image.setImageBitmap(b);
								}
								
							}
						}, 3015);
                        // Returning here skips the full-image and remote branches and the closing
                        // caption assignment, which is why the caption was set first.
                        return;
                    }
                }
                
                if (!TextUtils.isEmpty(msg.getImagePath())) {
                    File f = new File(msg.getImagePath());
                    if (f.exists()) {
                    	asyncImageLoader.loadDrawable(msg.getImagePath(), new AsyncImageLoader.ImageCallback() {
							
							@Override
							public void imageLoaded(Drawable imageDrawable, String imageUrl) {
								if (imageDrawable == null) {
									// 加载默认图
									Bitmap b = BitmapFactory.decodeResource(res, R.drawable.default_image);
									b = ThumbnailUtils.extractThumbnail(b, (int) (MsgImageView.this.desity * b.getWidth()), (int) (MsgImageView.this.desity * b.getHeight()));
		                       	 	message_image_image.setImageBitmap(b);
								} else {
									Bitmap b = ((BitmapDrawable) imageDrawable).getBitmap();
									b = ThumbnailUtils.extractThumbnail(b, (int) (MsgImageView.this.desity * b.getWidth()), (int) (MsgImageView.this.desity * b.getHeight()));
									message_image_image.setImageBitmap(b);
								}
							}
						}, 3015);
                        return;
                    }
                }
            }
            try {
            	imageUrl = "";
            	// The first 11 characters of the id are dropped to form the URL; ids of 11
            	// characters or fewer leave imageUrl empty. A null id throws, which the catch
            	// below turns into the default image.
            	if(msg.getThumbnailFileId().length() > 11){
            		imageUrl += (NetInterface.FASTFDS_HTTP_DOWNLOAD_URL + msg.getThumbnailFileId().substring(11));
            	}
			// The cache path uses the full, untrimmed id, unlike the URL.
			String imagePath = IMDataDB.FILE_TEMP_DIC + msg.getThumbnailFileId();
			// The file id is used as a path segment, so an id containing ".." could point outside
			// the temp directory; such ids load nothing and leave the previous image in place.
			if (isInTempDir(imagePath)) {
			asyncImageLoader.loadDrawable(imageUrl, imagePath, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {

					if (imageDrawable == null) {
						// 加载默认图
						Bitmap b = BitmapFactory.decodeResource(res, R.drawable.default_image);
						b = ThumbnailUtils.extractThumbnail(b, (int) (MsgImageView.this.desity * b.getWidth()),
								(int) (MsgImageView.this.desity * b.getHeight()));
						message_image_image.setImageBitmap(b);
					} else {
						Bitmap b = ((BitmapDrawable) imageDrawable).getBitmap();
						b = ThumbnailUtils.extractThumbnail(b, (int) (MsgImageView.this.desity * b.getWidth()),
								(int) (MsgImageView.this.desity * b.getHeight()));
						message_image_image.setImageBitmap(b);
					}
				}
			});
			}
			} catch (Exception e) {
				// Any failure while building the URL or starting the load shows the default
				// picture. The outer catch swallows anything else silently.
				message_image_image.setImageResource(R.drawable.default_image);
			}
			
        } catch (Exception e) {
        }
        try {
            message_image_text.setText(" " + msg.getImageFileSize() / 1024 + "KB");
        } catch (Exception e) {
        }
    }

    /**
     * Both paths are made canonical so that ".." segments and symbolic links are resolved before
     * comparing. A separator is appended to the base so that a sibling such as "temp2" does not
     * match "temp", and the base directory itself is not accepted. Failure to resolve a path
     * counts as outside.
     */
    private static boolean isInTempDir(String path) {
        try {
            String base = new File(String.valueOf(IMDataDB.FILE_TEMP_DIC)).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
    
}
