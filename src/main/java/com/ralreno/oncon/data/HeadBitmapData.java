/*
 * Supplies avatar bitmaps keyed by a mobile string. It checks a soft-reference memory cache first,
 * then bundled drawables for two fixed keys or for organisation enterprise codes, then a PNG file
 * under pic/head. With an update check, one background thread per mobile, registered in mThreads
 * through the synchronized threadDataOper, asks the server whether the avatar changed, downloads
 * and saves the Base64 photo, refreshes the cache and notifies every callback attached to it. The
 * ImageView variant shows a placeholder at once and fills it through a callback from a worker
 * thread.
 */
package com.ralreno.oncon.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.Base64;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.ImageThumbUtil;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.db.OrgHelper;
import com.ralreno.oncon.data.db.PerInfoHelper;
import com.ralreno.oncon.net.NetInterface;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class HeadBitmapData {
	/**
	 * Created lazily on the first getInstance call.
	 */
	private static HeadBitmapData instance;
	/**
	 * Soft references let the garbage collector reclaim bitmaps; an entry whose referent was
	 * cleared is treated as a miss and rebuilt.
	 */
	private HashMap<String, SoftReference<Bitmap>> mBitmapMap;
	/**
	 * Holds the in-flight update thread for each mobile, so repeated requests for the same mobile
	 * attach callbacks to one server round trip instead of starting another.
	 */
	private HashMap<String, HeadBitmapUpdateThread> mThreads;
	/**
	 * Operation codes for threadDataOper, which routes every access to mThreads through one
	 * synchronized method.
	 */
	private final int THREAD_DATA_OPER_GET = 0;
	private final int THREAD_DATA_OPER_PUT = 1;
	private final int THREAD_DATA_OPER_REMOVE = 2;
	private final int THREAD_DATA_OPER_START = 3;
	public static HeadBitmapData getInstance() {
		if (instance == null)
			instance = new HeadBitmapData();
		return instance;
	}

	private HeadBitmapData() {
		mBitmapMap = new HashMap<String, SoftReference<Bitmap>>();
		mThreads = new HashMap<String, HeadBitmapData.HeadBitmapUpdateThread>();
	}

	/**
	 * 根据mobile获取本地头像，再将头像绑定到UI控件
	 * @param mobile
	 * @param iv
	 * @param callback
	 */
	public void loadHeadBitmapWithoutCheckUpdate(final String mobile,final ImageView iv,final LoadHeadBitmapCallback2 callback) {
		// A null or empty mobile gets the placeholder and no load at all.
		if(StringUtils.isNull(mobile)){
			iv.setImageResource(R.drawable.qmen);
		}else if (mBitmapMap.containsKey(mobile) && mBitmapMap.get(mobile).get() != null) {
			iv.setImageBitmap((Bitmap) mBitmapMap.get(mobile).get());
		} else {
			// The placeholder stays if the worker finds nothing, because the callback is skipped
			// for a null bitmap.
			iv.setImageResource(R.drawable.qmen);
			new Thread() {
				public void run() {
					// Looper.prepare lets the callback create Handlers on this worker thread, and
					// loop() runs what they post until the quit queued behind it ends the thread.
					Looper.prepare();
					// Local lookup only, with no server check; headBitmapLoaded below runs on this
					// worker thread, not the UI thread.
					Bitmap headbitmap = loadHeadBitmap(mobile, false, null);
					if (headbitmap != null) {
						HeadPicData data = new HeadPicData();
						data.mobile = mobile;
						data.iv = iv;
						data.bm = headbitmap;
						callback.headBitmapLoaded(data);
					} 
					final Looper looper = Looper.myLooper();
					new Handler().post(new Runnable() {
						public void run() {
							looper.quit();
						}
					});
					Looper.loop();
				}
			}.start();
		}
	}
	/**
	 * 不从服务器更新头像
	 * @param mobile
	 * @return
	 */
	public Bitmap loadHeadBitmapWithoutCheckUpdate(String mobile) {
		// Runs synchronously on the caller's thread and may decode from disk.
		return loadHeadBitmap(mobile, false, null);
	}
	
	/**
	 * 根据mobile向服务器查询当前头像的时间戳，若与本地不一致，则下载
	 * @param mobile
	 * @param isCheckUpdate:是否需要查询头像更新
	 * @param callback
	 * @return
	 */
	public Bitmap loadHeadBitmap(String mobile, boolean isCheckUpdate,
			LoadHeadBitmapCallback callback) {
		Bitmap headBitmap = null;
		// Returns null without invoking the callback.
		if (mobile == null || mobile.equals(""))
			return null;
		if (isCheckUpdate) {
			// Reuses an in-flight thread for this mobile, so its callback list collects every
			// waiting caller.
			HeadBitmapUpdateThread thread = threadDataOper(mobile,
					THREAD_DATA_OPER_GET, null);
			if (thread == null) {
				thread = new HeadBitmapUpdateThread(mobile);
				threadDataOper(mobile, THREAD_DATA_OPER_PUT, thread);
			}
			if (callback != null)
				thread.addCallback(callback);

			// START only starts a thread that is not alive yet; for a running one it does nothing.
			threadDataOper(mobile, THREAD_DATA_OPER_START, null);
		} else {
			// The callback fires synchronously here, possibly with null.
			headBitmap = loadHeadBitmapFromFile(mobile);
			if (callback != null)
				callback.headBitmapLoaded(mobile, headBitmap);
		}
		// On the update path this is always null; callers get the image only through the callback.
		return headBitmap;
	}

	// 与头像更新线程操作相关的数据存取方法
	private synchronized HeadBitmapUpdateThread threadDataOper(String mobile,
			int oper, HeadBitmapUpdateThread thread) {
		switch (oper) {
		case THREAD_DATA_OPER_GET:
			return (HeadBitmapUpdateThread) mThreads.get(mobile);
		case THREAD_DATA_OPER_PUT:
			// Returns the thread previously stored for that mobile, or null.
			return (HeadBitmapUpdateThread) mThreads.put(mobile, thread);
		case THREAD_DATA_OPER_REMOVE:
			return (HeadBitmapUpdateThread) mThreads.remove(mobile);
		// Falls through to default and returns null; nothing happens when no entry exists.
		case THREAD_DATA_OPER_START:
			if (mThreads.containsKey(mobile)) {
				Thread t = (Thread) mThreads.get(mobile);
				if (!t.isAlive()) {
					t.start();
				}
			}
		default:
			break;
		}
		return null;
	}

	/**
	 * 从内存缓存、内置资源或本地磁盘读取头像图片
	 * @param mobile
	 * @return
	 */
	private Bitmap loadHeadBitmapFromFile(String mobile) {
		Bitmap bitmap;
		// A cleared referent falls through to the lookups below, which put a fresh entry.
		if (mBitmapMap.containsKey(mobile)) {
			bitmap = (Bitmap) mBitmapMap.get(mobile).get();
			if (bitmap != null)
				return bitmap;
		}

		// The keys "800" and "901" map to fixed bundled drawables rather than files.
		if (mobile.equals("800")) {
			Drawable drawable = MyApplication.getInstance().getResources()
					.getDrawable(R.drawable.oncon_team);
			if (drawable != null) {
				bitmap = ((BitmapDrawable) drawable).getBitmap();
				mBitmapMap.put(mobile, new SoftReference<Bitmap>(bitmap));
				return bitmap;
			}
		} else if (mobile.equals("901")) {
			Drawable drawable = MyApplication.getInstance().getResources()
					.getDrawable(R.drawable.head_901);
			if (drawable != null) {
				bitmap = ((BitmapDrawable) drawable).getBitmap();
				mBitmapMap.put(mobile, new SoftReference<Bitmap>(bitmap));
				return bitmap;
			}
		} else {
			// Any other key equal to an organisation's enterprise code gets the shared enter_noti
			// drawable; the organisation list is re-read from the database on every cache miss.
			OrgHelper orgHelper = new OrgHelper(AccountData.getInstance()
					.getUsername());
			if (orgHelper != null) {
				ArrayList<Orgnization> orgList = orgHelper.findAll();
				if (orgList != null) {
					Iterator iterator = orgList.iterator();
					while (iterator.hasNext()) {
						Orgnization org = (Orgnization) iterator.next();
						if (org.getEnter_code().equals(mobile)) {
							Drawable drawable = MyApplication.getInstance()
									.getResources()
									.getDrawable(R.drawable.enter_noti);
							if (drawable != null) {
								bitmap = ((BitmapDrawable) drawable)
										.getBitmap();
								mBitmapMap.put(mobile,
										new SoftReference<Bitmap>(bitmap));
								return bitmap;
							}
						}
					}
				}
			}
			// 本地磁盘文件
			String path = getBitmapLocalPath(mobile);
			// The file must both exist and decode; a failed decode caches nothing and returns
			// null.
			File pngPath = new File(path);
			if (pngPath.exists()) {
				bitmap = BitmapFactory.decodeFile(path);
				if (bitmap != null) {
					mBitmapMap.put(mobile, new SoftReference<Bitmap>(bitmap));
					return bitmap;
				}
			}
		}
		return null;
	}

	/**
	 * 请求服务器，比较手机头像更新时间
	 * @param mobile
	 * @return
	 */
	private Bitmap checkHeadBitmapUpdate(String mobile) {
		// The local person record holds the timestamp of the last downloaded avatar.
		PerInfoHelper perHelp = new PerInfoHelper(MyApplication.getInstance()
				.getApplicationContext(), AccountData.getInstance()
				.getUsername());
		PersonInfoData data = perHelp.mobileFindPerson(mobile);

		String enter_code = "1";
		NetInterface ni = new NetInterface(
				MyApplication.getInstance().getApplicationContext());
		String timestamp = "";
		// The timestamp is sent empty when there is no record, no stored timestamp or no file on
		// disk, so a stored timestamp never stands in for a missing file.
		if (data != null) {
			// 请求服务器判断是否需要更新
			timestamp = data.getTimestamp();
			if (timestamp == null) {
				timestamp = "";
			} else {
				String path = getBitmapLocalPath(mobile);
				if (!new File(path).exists()) {
					timestamp = "";
				}
			}
		}
		JSONObject js = ni.isUploadPic(enter_code, mobile, timestamp,
				AccountData.getInstance().getSessionId());
		if (js != null) {
			// Missing JSON keys and any other exception are swallowed, leaving a null result.
			try {
				String stts = js.getString("status");
				String flagg = js.getString("flag");
				// Downloads only when both status and flag are "0"; any other answer, or a null
				// response, yields null.
				if ("0".equals(stts) && "0".equals(flagg)) {
					JSONObject json = ni.downloadPic(mobile, enter_code,
							AccountData.getInstance().getSessionId());
					if (json != null) {
						String status = json.getString("status");
						if ("0".equals(status)) {
							// The server timestamp is stored before saving, updating an existing
							// record or adding one with an empty middle field.
							String time = json.getString("timestamp");
							if (data != null) {
								perHelp.updateTime(time, mobile);
							} else {
								perHelp.add(mobile, "", time);
							}
							return saveBitmapToLocal(mobile,
									json.getString("photo_content"));
						}
					}
				}
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * 获取手机磁盘上的头像缓存路径
	 * @param mobile
	 * @return
	 */
	private String getBitmapLocalPath(String mobile) {
		// Uses the external storage root plus package name plus /pic/head/ when it is writable,
		// otherwise the app files directory with the same suffix; for mobile "abc" the result ends
		// in pic/head/abc.png.
		String path = "";
		if (DeviceUtils.isExternalStorageWriteable()) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator
					+ MyApplication.getInstance().getApplicationContext()
							.getPackageName() + File.separator + "pic"
					+ File.separator + "head" + File.separator;
		} else {
			path = MyApplication.getInstance().getApplicationContext()
					.getFilesDir().getAbsolutePath()
					+ File.separator
					+ MyApplication.getInstance().getApplicationContext()
							.getPackageName()
					+ File.separator
					+ "pic"
					+ File.separator
					+ "head" + File.separator;
		}
		// The directory is created here, so callers that only read a path also create it.
		File dirPath = new File(path);
		if (!dirPath.exists()) {
			dirPath.mkdirs();
		}
		path += mobile + ".png";
		return path;
	}

	/**
	 * 将服务器获取的头像存在到手机磁盘
	 * @param mobile
	 * @param pic
	 * @return
	 */
	public Bitmap saveBitmapToLocal(String mobile, String pic) {
		// pic is the Base64 photo_content from the download response.
		byte[] b = Base64.decode(pic);
		Bitmap obj = null;
		String path = getBitmapLocalPath(mobile);
		File pngPath = new File(path);
		// The old file is deleted before the new bytes are decoded, so an undecodable payload
		// leaves no file and returns null.
		if (pngPath.exists()) {
			pngPath.delete();
		}
		obj = BitmapFactory.decodeByteArray(b, 0, b.length);
		if (obj == null)
			return null;
		try {
			// An IOException while writing returns null even though decoding succeeded.
			ImageThumbUtil.getInstance().writeImageToLocal(path, obj);
		} catch (IOException e) {
			return null;
		}
		return obj;
	}

	/**
	 * Decodes the file as is; BitmapFactory.decodeFile gives null for a missing or undecodable
	 * file.
	 */
	public static Bitmap loadRoundBitmapFromFile(String path) {
		if (path == null)
			return null;
		Bitmap localBmp = BitmapFactory.decodeFile(path);
		return localBmp;
	}

	/**
	 * 处理头像更新线程
	 */
	private class HeadBitmapUpdateThread extends Thread {
		private String mobile = null;
		private ArrayList<LoadHeadBitmapCallback> mCallbacks;

		public HeadBitmapUpdateThread(String mobile) {
			this.mobile = mobile;
			this.mCallbacks = new ArrayList<LoadHeadBitmapCallback>();
		}

		public void addCallback(LoadHeadBitmapCallback callback) {
			this.mCallbacks.add(callback);
		}

		@Override
		public void run() {
			// 判断是否需要更新头像
			Bitmap headBitmap = checkHeadBitmapUpdate(mobile);
			if (headBitmap != null) {
				mBitmapMap.put(mobile, new SoftReference<Bitmap>(headBitmap));
			} else {
				// With no new image, the cache entry is dropped so the next local load re-reads
				// from disk.
				mBitmapMap.remove(mobile);
			}
			for (LoadHeadBitmapCallback c : mCallbacks) {
				c.headBitmapLoaded(mobile, headBitmap);
			}
			// Deregistered after the callbacks, so a later request for this mobile gets a new
			// thread.
			threadDataOper(mobile, THREAD_DATA_OPER_REMOVE, null);
		}
	}

	/**
	 * Receives the mobile and a bitmap that may be null.
	 */
	public interface LoadHeadBitmapCallback {
		public void headBitmapLoaded(String mobile, Bitmap headBitmap);
	}
	/**
	 * Invoked only with a non-null bitmap, carrying the mobile, target view and bitmap together.
	 */
	public interface LoadHeadBitmapCallback2 {
		public void headBitmapLoaded(HeadPicData data);
	}
}
