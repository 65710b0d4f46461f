/*
 * Holds one message's fields and moves its attached files to and from the file server through
 * FastdfsHttp. On the sending side, sendImageFile, sendAudioFile or sendFile upload first and fill
 * in the file ids from the server's callbacks; the caller learns the outcome through
 * OnSendFileFinishListener. On the receiving side, downloadFile takes a stored file id, saves the
 * file under FILE_TEMP_DIC, and fills in the matching local path before calling
 * OnDownloadFileFinishListener. The getters and setters let IMDataDB copy every field into and out
 * of its message table.
 */
package com.ralreno.oncon.api;

import android.content.Context;
import android.os.Environment;

import com.ralreno.oncon.api.core.im.data.ThumbnailUtils;
import com.ralreno.oncon.api.core.util.fastdfs.Fastdfs;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp;

import java.io.File;

/**
 * One IM message (P2P or group), as stored in the thread store and shown by the chat screens.
 * Files (image, thumbnail, audio, other files) travel through the file server by file id.
 */
public class SIXmppMessage {

	/**
	 * Computed once, when the class loads, from the external storage directory; downloads and
	 * generated thumbnails are written under it.
	 */
	public static final String FILE_TEMP_DIC = Environment.getExternalStorageDirectory()
			+ "/com.ralreno.chewutong/oncon/temp/";

	/**
	 * These constants are stored by name in IMDataDB, so renaming one leaves stored rows that
	 * valueOf can no longer read; the same holds for the other enums here.
	 */
	public enum ContentType {
		TYPE_TEXT, TYPE_IMAGE, TYPE_AUDIO, TYPE_NEWS, TYPE_LOC, TYPE_DYN_EXP, TYPE_TALK_PIC,
		TYPE_SNAP_PIC, TYPE_INTERCOM, TYPE_APP_MSG, TYPE_FILE, TYPE_GROUP_SYS_NOTI,
		TYPE_PUBLICACCOUNT_SYS_NOTI, TYPE_MUSIC, TYPE_APP_NOTI, TYPE_HTML_TEXT, TYPE_SYSTEM
	}

	public enum SourceType {
		RECEIVE_MESSAGE, SEND_MESSAGE
	}

	/** Draft until the server confirms (sent), then the peer confirms (arrived); error on failure. */
	public enum SendStatus {
		STATUS_DRAFT, STATUS_SENT, STATUS_ARRIVED, STATUS_ERROR
	}

	public enum DownloadType {
		TYPE_THUMBNAIL, TYPE_IMAGE, TYPE_AUDIO
	}

	public enum Device {
		DEVICE_ANDROID
	}

	public interface OnDownloadFileFinishListener {
		void onDownloadFinish(SIXmppMessage msg, boolean isSuccess);
	}

	public interface OnSendFileFinishListener {
		void onSendFileFinish(boolean isSuccess);
	}

	/**
	 * The packet id; together with the thread id it keys this message's row in IMDataDB, and it
	 * also names the thumbnail file.
	 */
	private String id;
	private String from;
	private String to;
	private String nickname;
	private String textContent;
	private long time;
	/**
	 * New messages are text unless set otherwise, and IMDataDB leaves this default in place when
	 * the stored type is null.
	 */
	private ContentType contentType = ContentType.TYPE_TEXT;
	private SourceType sourceType;
	private SendStatus status;
	private Device device;
	private String imagePath;
	private String imageFileId;
	private long imageFileSize;
	private String imageName;
	private String thumbnailFileId;
	private String thumbnailPath;
	private String audioPath;
	private String audioFileId;
	private long audioFileSize;
	private String audioName;
	private int snapTime;

	/** Fetches the file that the type names into FILE_TEMP_DIC and records its local path. */
	public void downloadFile(Context context, DownloadType type, final OnDownloadFileFinishListener listener) {
		// The type picks the id: thumbnail and image each have their own, and every other type
		// falls to the audio id.
		final String fileId = type == DownloadType.TYPE_THUMBNAIL ? thumbnailFileId
				: type == DownloadType.TYPE_IMAGE ? imageFileId : audioFileId;
		// An empty id, or one with a ".." path segment, fails at once through the listener with no
		// download. Wrapping the id in slashes lets one test catch ".." at the start, at the end
		// or alone; for example, "../x" becomes "/../x/".
		if (fileId == null || fileId.length() == 0 || ("/" + fileId + "/").contains("/../")) {
			listener.onDownloadFinish(this, false);
			return;
		}
		final String path = FILE_TEMP_DIC + fileId;
		// The id may hold directories, so the parent of the target path is created, not only
		// FILE_TEMP_DIC.
		new File(path).getParentFile().mkdirs();
		final DownloadType kind = type;
		new FastdfsHttp().download(fileId, path, new Fastdfs.OnDownloadFinishLisener() {
			@Override
			public void onDownloadFinish(boolean isOK) {
				// The local path is recorded only on success, but the listener is told in either
				// case.
				if (isOK) {
					if (kind == DownloadType.TYPE_THUMBNAIL) {
						thumbnailPath = path;
					} else if (kind == DownloadType.TYPE_IMAGE) {
						imagePath = path;
					} else {
						audioPath = path;
					}
				}
				listener.onDownloadFinish(SIXmppMessage.this, isOK);
			}
		});
	}

	/** Uploads a thumbnail of the image, then the image; the file ids go into the message. */
	public void sendImageFile(Context context, final OnSendFileFinishListener listener) {
		// imagePath must be set before this call, and id should be too, since it names the
		// thumbnail file; for example, id "m1" gives FILE_TEMP_DIC + "thumb_m1.jpg".
		final File image = new File(imagePath);
		imageName = image.getName();
		new File(FILE_TEMP_DIC).mkdirs();
		final String thumb = FILE_TEMP_DIC + "thumb_" + id + ".jpg";
		ThumbnailUtils.createImageThumbnail(thumb, imagePath, 1, false);
		final Fastdfs fd = new FastdfsHttp();
		// The thumbnail goes up first; if it fails, the listener hears false and the image itself
		// is never uploaded.
		fd.upload(thumb, new Fastdfs.onUploadFinishLisener() {
			@Override
			public void onUploadFinish(boolean isOK, String fileID) {
				if (!isOK) {
					listener.onSendFileFinish(false);
					return;
				}
				thumbnailFileId = fileID;
				thumbnailPath = thumb;
				fd.upload(imagePath, new Fastdfs.onUploadFinishLisener() {
					@Override
					public void onUploadFinish(boolean isOK, String fileID) {
						// The image's file id and the final outcome both come from this second
						// upload.
						imageFileId = fileID;
						listener.onSendFileFinish(isOK);
					}
				});
			}
		});
	}

	public void sendAudioFile(Context context, final OnSendFileFinishListener listener) {
		// Only the audio name is set before the upload; audioFileId is filled in from the
		// callback.
		audioName = new File(audioPath).getName();
		new FastdfsHttp().upload(audioPath, new Fastdfs.onUploadFinishLisener() {
			@Override
			public void onUploadFinish(boolean isOK, String fileID) {
				audioFileId = fileID;
				listener.onSendFileFinish(isOK);
			}
		});
	}

	/** A plain file travels in the image fields (path, id, name, size). */
	public void sendFile(Context context, final OnSendFileFinishListener listener) {
		// Reads imagePath and writes imageFileId as for images, but makes no thumbnail.
		new FastdfsHttp().upload(imagePath, new Fastdfs.onUploadFinishLisener() {
			@Override
			public void onUploadFinish(boolean isOK, String fileID) {
				imageFileId = fileID;
				listener.onSendFileFinish(isOK);
			}
		});
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getFrom() { return from; }
	public void setFrom(String from) { this.from = from; }
	public String getTo() { return to; }
	public void setTo(String to) { this.to = to; }
	public String getNickname() { return nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }
	public String getTextContent() { return textContent; }
	public void setTextContent(String textContent) { this.textContent = textContent; }
	public long getTime() { return time; }
	public void setTime(long time) { this.time = time; }
	public ContentType getContentType() { return contentType; }
	public void setContentType(ContentType contentType) { this.contentType = contentType; }
	public SourceType getSourceType() { return sourceType; }
	public void setSourceType(SourceType sourceType) { this.sourceType = sourceType; }
	public SendStatus getStatus() { return status; }
	public void setStatus(SendStatus status) { this.status = status; }
	public Device getDevice() { return device; }
	public void setDevice(Device device) { this.device = device; }
	public String getImagePath() { return imagePath; }
	public void setImagePath(String imagePath) { this.imagePath = imagePath; }
	public String getImageFileId() { return imageFileId; }
	public void setImageFileId(String imageFileId) { this.imageFileId = imageFileId; }
	public long getImageFileSize() { return imageFileSize; }
	public void setImageFileSize(long imageFileSize) { this.imageFileSize = imageFileSize; }
	public String getImageName() { return imageName; }
	public void setImageName(String imageName) { this.imageName = imageName; }
	public String getThumbnailFileId() { return thumbnailFileId; }
	public void setThumbnailFileId(String thumbnailFileId) { this.thumbnailFileId = thumbnailFileId; }
	public String getThumbnailPath() { return thumbnailPath; }
	public void setThumbnailPath(String thumbnailPath) { this.thumbnailPath = thumbnailPath; }
	public String getAudioPath() { return audioPath; }
	public void setAudioPath(String audioPath) { this.audioPath = audioPath; }
	public String getAudioFileId() { return audioFileId; }
	public void setAudioFileId(String audioFileId) { this.audioFileId = audioFileId; }
	public long getAudioFileSize() { return audioFileSize; }
	public void setAudioFileSize(long audioFileSize) { this.audioFileSize = audioFileSize; }
	public String getAudioName() { return audioName; }
	public void setAudioName(String audioName) { this.audioName = audioName; }
	public int getSnapTime() { return snapTime; }
	public void setSnapTime(int snapTime) { this.snapTime = snapTime; }
}
