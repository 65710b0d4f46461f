package com.ralreno.oncon.app.im.ui.news;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralreno.oncon.application.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads pictures off the calling thread: a local file, a picture from the network, the icon of an
 * apk file, or a network picture kept in a local file. Loaded pictures are held softly by path;
 * the callback runs on the main thread, with null when nothing could be loaded.
 */
public class AsyncImageLoader {

	/** A picture file on this device. */
	public static final int TYPE_LOCAL = 3015;
	/** A picture at a network address. */
	public static final int TYPE_REMOTE = 3014;
	/** The icon of an apk file on this device. */
	public static final int TYPE_APK = 3024;

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	private static AsyncImageLoader instance;
	private final HashMap<String, SoftReference<Drawable>> cache = new HashMap<String, SoftReference<Drawable>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized AsyncImageLoader getInstance() {
		if (instance == null) {
			instance = new AsyncImageLoader();
		}
		return instance;
	}

	/** Loads path as the type says (TYPE_LOCAL, TYPE_REMOTE or TYPE_APK). */
	public void loadDrawable(final String path, final ImageCallback callback, final int type) {
		load(path, callback, new Source() {
			public Drawable get() throws Exception {
				if (type == TYPE_REMOTE) {
					InputStream in = open(path);
					try {
						return Drawable.createFromStream(in, path);
					} finally {
						in.close();
					}
				}
				return type == TYPE_APK ? apkIcon(path) : Drawable.createFromPath(path);
			}
		});
	}

	/** Loads the picture at url, fetching it into localPath first when that file is not there. */
	public void loadDrawable(final String url, final String localPath, final ImageCallback callback) {
		load(localPath, callback, new Source() {
			public Drawable get() throws Exception {
				File file = new File(localPath);
				if (!file.exists() || file.length() == 0) {
					file.getParentFile().mkdirs();
					InputStream in = open(url);
					OutputStream out = null;
					boolean done = false;
					try {
						out = new FileOutputStream(file);
						byte[] buf = new byte[4096];
						int n;
						while ((n = in.read(buf)) > 0) {
							out.write(buf, 0, n);
						}
						done = true;
					} finally {
						try {
							in.close();
							if (out != null) {
								out.close();
							}
						} finally {
							if (!done) {
								file.delete();
							}
						}
					}
				}
				return Drawable.createFromPath(localPath);
			}
		});
	}

	private interface Source {
		Drawable get() throws Exception;
	}

	private void load(final String key, final ImageCallback callback, final Source source) {
		new Thread() {
			public void run() {
				Drawable drawable = null;
				synchronized (cache) {
					SoftReference<Drawable> held = cache.get(key);
					drawable = held == null ? null : held.get();
				}
				if (drawable == null) {
					try {
						drawable = source.get();
					} catch (Exception e) {
						Log.e("com.ralreno.chewutong", String.valueOf(e.getMessage()), e);
					}
					if (drawable != null) {
						synchronized (cache) {
							cache.put(key, new SoftReference<Drawable>(drawable));
						}
					}
				}
				final Drawable loaded = drawable;
				handler.post(new Runnable() {
					public void run() {
						callback.imageLoaded(loaded, key);
					}
				});
			}
		}.start();
	}

	private static InputStream open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		return conn.getInputStream();
	}

	private static Drawable apkIcon(String path) {
		PackageManager pm = MyApplication.getInstance().getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(path, 0);
		if (info == null) {
			return null;
		}
		ApplicationInfo app = info.applicationInfo;
		app.sourceDir = path;
		app.publicSourceDir = path;
		return app.loadIcon(pm);
	}
}
