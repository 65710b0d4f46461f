/*
 * Runs file upload, download and delete jobs off the caller's thread. Each public method starts a
 * new worker thread that calls the matching blocking method (uploadFile, downloadFile, deleteFile)
 * and reports the outcome to an optional listener. The blocking methods here always report
 * failure, so real transfers come from a subclass that overrides them, such as FastdfsHttp.
 * Listener callbacks run on the worker thread, not the caller's, and an exception in the blocking
 * call is logged and reported as failure.
 */
package com.ralreno.oncon.api.core.util.fastdfs;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class Fastdfs {

	public interface onUploadFinishLisener {
		// 上传成功为true,失败为false
		public void onUploadFinish(boolean isOK, String fileID);
	}

	public interface OnDownloadFinishLisener {
		// 下载成功为true,失败为false
		public void onDownloadFinish(boolean isOK);
	}

	public interface OnDeleteFinishLisener {
		// 成功为true,失败为false
		public void onDeleteFinish(boolean isOK);
	}

	/**
	 * Holds the upload arguments and the Fastdfs whose uploadFile does the work, so a subclass
	 * override is the one called.
	 */
	private static class UploadThread extends Thread {
		private String mFilePath = null;
		private onUploadFinishLisener mLisener = null;
		private Fastdfs mFastdfs;

		public UploadThread(Fastdfs fd, String filePath,
				onUploadFinishLisener listener) {
			mFilePath = filePath;
			mLisener = listener;
			mFastdfs = fd;
		}

		@Override
		public void run() {
			try {
				// Gives this worker its own message queue so the finally block can loop it; code
				// run from the listener may also bind a Handler to this thread.
				Looper.prepare();
				String file_id = mFastdfs.uploadFile(mFilePath);
				if (mLisener != null) {
					// An empty or null id counts as failure, so the listener gets (false, null)
					// rather than a blank id.
					if (!TextUtils.isEmpty(file_id)) {
						mLisener.onUploadFinish(true, file_id);
					} else {
						mLisener.onUploadFinish(false, null);
					}
				}

			} catch (Exception e) {
				Log.e("com.ralreno.chewutong", e.getMessage(), e);
				if (mLisener != null) {
					mLisener.onUploadFinish(false, null);
				}
			} finally {
				// After the callback the thread keeps running the looper for 17 seconds, then the
				// posted Runnable quits it and Looper.loop returns, ending the thread; this also
				// runs after an exception.
				final Looper looper = Looper.myLooper();
				new Handler().postDelayed(new Runnable() {
					public void run() {
						looper.quit();
					}
				}, 17000L);
				Looper.loop();
			}
		}
	}

	/**
	 * Returns at once; the listener is called later on the new thread.
	 */
	public void upload(String filePath, onUploadFinishLisener lisener) {
		new UploadThread(this, filePath, lisener).start();
	}

	private static class DownloadThread extends Thread {
		private String m_file_id, m_dstFilePath;
		private OnDownloadFinishLisener mLisener;
		private Fastdfs mFastdfs;

		public DownloadThread(Fastdfs fd, String file_id, String dstFilePath,
				OnDownloadFinishLisener lisener) {
			m_file_id = file_id;
			m_dstFilePath = dstFilePath;
			mLisener = lisener;
			mFastdfs = fd;
		}

		@Override
		public void run() {
			try {
				int result = mFastdfs.downloadFile(m_file_id, m_dstFilePath);
				// The partial-file cleanup sits inside the listener check, so it runs only when a
				// listener was given, and an exception skips it.
				if (mLisener != null) {
					// Only 0 means success; any other code, including the -1 from this class, is
					// failure.
					if (result == 0) {
						mLisener.onDownloadFinish(true);
					} else {
						// 防止下载过程中失败了，留下个不完整的文件
						deleteF(m_dstFilePath);
						mLisener.onDownloadFinish(false);
					}
				}

			} catch (Exception e) {
				Log.e("com.ralreno.chewutong", e.getMessage(), e);
				if (mLisener != null) {
					mLisener.onDownloadFinish(false);
				}
			}
		}
	}

	public void download(String file_id, String dstFilePath,
			OnDownloadFinishLisener lisener) {
		new DownloadThread(this, file_id, dstFilePath, lisener).start();
	}

	/**
	 * Returns true when the file existed, whatever delete() returned; false for a null path or a
	 * missing file.
	 */
	private static boolean deleteF(String filepath) {
		boolean result = false;
		if (filepath != null) {
			File file = new File(filepath);
			if (file.exists()) {
				file.delete();
				result = true;
			}

		}
		return result;

	}

	private static class DeleteThread extends Thread {
		private String m_file_id = null;
		private OnDeleteFinishLisener mLisener;
		private Fastdfs mFastdfs;

		public DeleteThread(Fastdfs fd, String file_id,
				OnDeleteFinishLisener lisener) {
			m_file_id = file_id;
			mLisener = lisener;
			mFastdfs = fd;
		}

		@Override
		public void run() {
			try {
				int result = mFastdfs.deleteFile(m_file_id);
				if (mLisener != null) {
					// Same rule as download: 0 is success, any other value failure.
					if (result == 0) {
						mLisener.onDeleteFinish(true);
					} else {
						mLisener.onDeleteFinish(false);
					}
				}
			} catch (Exception e) {
				Log.e("com.ralreno.chewutong", e.getMessage(), e);
				if (mLisener != null) {
					mLisener.onDeleteFinish(false);
				}
			}
		}
	}

	public void delete(String file_id, OnDeleteFinishLisener lisener) {
		new DeleteThread(this, file_id, lisener).start();
	}

	// return file id when succ,otherwise return null
	public String uploadFile(String filePath) {
		// Returning null here makes every upload report failure unless a subclass overrides this.
		return null;

	}

	// 0 when succ ,otherwise error code
	public int downloadFile(String file_id, String dstFilePath) {
		// -1 is a non-zero code, so the download thread reports failure.
		return -1;
	}

	public int deleteFile(String file_id) {
		// 0 means success, any other value failure.
		return -1;
	}

}
