/*
 * Looks up a comma-joined label string for a mobile number and caches it in a map of soft
 * references, which the garbage collector may clear under memory pressure. loadLabels answers from
 * the cache when the referent is still alive. Otherwise it submits a network query to a
 * four-thread pool. In both cases the result reaches the callback through a Handler bound to the
 * calling thread. The cache map is shared by the caller and the pool threads, and every access to
 * it here locks the loader's own monitor.
 */
package com.ralreno.oncon.app.im.ui.news;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.net.NetInterface;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class AsyncLabelLoader {
	
	/**
	 * Keyed by mobile number. When a soft reference has been cleared, its entry stays in the map
	 * but get() returns null, and loadLabels then fetches the label again.
	 */
	private HashMap<String, SoftReference<String>> imageCache;
	static final String MYSELF_LABEL = "0";
	static final String OTHERS_LABEL = "1";
	
	Context ctx;

	private int THREAD_NUM = 4;
	/**
	 * Each loader instance creates its own pool, so at most four lookups run at once per loader.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(THREAD_NUM);

	public AsyncLabelLoader() {
		imageCache = new HashMap<String, SoftReference<String>>();
	}
	
	/**
	 * The context is used by loadLabelByMobile to build NetInterface. The no-argument constructor
	 * leaves it null.
	 */
	public AsyncLabelLoader(Context ctx) {
		this.ctx = ctx;
		imageCache = new HashMap<String, SoftReference<String>>();
	}
	
	/**
	 * Returns the cached label at once, and also posts it to the callback. It returns null when a
	 * fetch has been started instead; the callback then fires later, after the query finishes.
	 */
	public synchronized String loadLabels(final String mobile,
			final ImageCallback imageCallback) {
		// Handler() with no Looper argument binds to the calling thread's Looper, so labelLoaded
		// runs on that thread. This method must therefore be called from a thread that has a
		// Looper.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.labelLoaded((String) message.obj, mobile);
			}
		};
		if (imageCache.containsKey(mobile)) {
			SoftReference<String> softReference = imageCache.get(mobile);
			String label = softReference.get();
			if (label != null) {
				Message message = handler.obtainMessage(0, label);
				handler.sendMessage(message);
				return label;
			}
		}
		executorService.submit(new Runnable() {
			public void run() {
				String label = loadLabelByMobile(mobile);
				// loadLabelByMobile returns an empty string rather than null when the query yields
				// nothing, so an empty result is also cached and delivered.
				if(label != null){
					// Uses the same monitor as the synchronized loadLabels, because HashMap is not
					// safe for concurrent writes.
					synchronized (AsyncLabelLoader.this) {
						imageCache.put(mobile, new SoftReference<String>(label));
					}
					Message message = handler.obtainMessage(0, label);
					handler.sendMessage(message);
				}
			}
		});
		return null;
	}
	
	/**
	 * Queries with OTHERS_LABEL and the current session id, and treats status "0" as success. The
	 * labels arrive separated by newlines and are joined with commas: "a\n b \nc" builds "a,b,c,"
	 * and returns "a,b,c".
	 */
	public String loadLabelByMobile(String mobile) {
		String label = "";
		NetInterface ni = new NetInterface(this.ctx);
		JSONObject so = ni.queryLabel(AsyncLabelLoader.OTHERS_LABEL, mobile, AccountData.getInstance().getSessionId());
		if (so != null) {
			try {
				if ("0".equals(so.getString("status"))) {
					String labels_str = so.getString("labels");
					for (String ls : labels_str.split("\n")) {
						label += ls.trim() + ",";
					}
				}
			} catch (Exception e) {
				// Any JSON error, such as a missing key, is only logged, and the method goes on
				// with what was built so far.
				Log.e("com.ralreno.chewutong", e.getMessage(), e);
			}
		}
		// nothing to strip when the query failed
		if (label.length() == 0) {
			return label;
		}
		// Drops the trailing comma that the loop adds after the last label.
		return label.substring(0, label.length() - 1);
	}
	
	public HashMap<String, SoftReference<String>> getImageCache() {
		return imageCache;
	}

	public void setImageCache(HashMap<String, SoftReference<String>> imageCache) {
		// Replaces the map that later lookups read and write, so whoever supplies it shares the
		// cache with the loader.
		this.imageCache = imageCache;
	}

	/**
	 * The first parameter carries the label string, despite its name.
	 */
	public interface ImageCallback {
		public void labelLoaded(String imageDrawable, String mobile);
	}
}
