package com.ralreno.oncon.application;

import android.app.Activity;
import android.app.Application;

import com.baidu.location.LocationClient;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * The application: the shared preferences, the stack of open screens, the listener registry by name
 * and the location client.
 */
public class MyApplication extends Application {
	private static MyApplication instance;
	/** True while a new version is being downloaded. */
	public static boolean app_updateing = false;
	/** True when the update download is paused. */
	public static boolean update_pause = false;

	public PreferencesMan mPreferencesMan;
	public ActivityStack mActivityManager = new ActivityStack();
	public LocationClient mLocationClient;
	public boolean isTopActivity = false;
	private final HashMap<String, List<Object>> listeners = new HashMap<String, List<Object>>();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		applyServerSetting(System.getProperty("chewutong.server"));
		mPreferencesMan = new PreferencesMan(this);
		mLocationClient = new LocationClient(this);
	}

	/**
	 * Points the scheme, host and port of every static server address at the given base
	 * (e.g. http://127.0.0.1:18080), keeping each path. Without the setting the defaults stay.
	 */
	static void applyServerSetting(String base) {
		if (base == null || base.length() == 0) return;
		String[] classes = { "com.ralreno.oncon.net.NetInterface", "com.ralreno.oncon.net.NetIF",
				"com.ralreno.oncon.net.NetIF_PublicAccount", "com.ralreno.oncon.api.core.im.network.NetInterface" };
		for (String name : classes) {
			try {
				for (Field f : Class.forName(name).getDeclaredFields()) {
					if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())
							|| f.getType() != String.class) continue;
					f.setAccessible(true);
					String value = (String) f.get(null);
					if (value != null && value.matches("^https?://.*")) {
						f.set(null, value.replaceFirst("^https?://[^/]*", base.replaceAll("/+$", "")));
					}
				}
			} catch (Exception e) {
				// a class that is not in the build has no addresses to point
			}
		}
	}

	public synchronized void addListener(String name, Object listener) {
		List<Object> list = listeners.get(name);
		if (list == null) {
			list = new ArrayList<Object>();
			listeners.put(name, list);
		}
		if (!list.contains(listener)) list.add(listener);
	}

	public synchronized void removeListener(String name, Object listener) {
		List<Object> list = listeners.get(name);
		if (list != null) list.remove(listener);
	}

	/** A copy of the listeners registered under name (empty when none). */
	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> getListeners(String name) {
		List<Object> list = listeners.get(name);
		return list == null ? new ArrayList<T>() : new ArrayList<T>((List<T>) list);
	}

	/** The open screens, last opened on top. */
	public static class ActivityStack {
		private final Stack<Activity> activities = new Stack<Activity>();

		public synchronized void pushActivity(Activity activity) {
			activities.push(activity);
		}

		public synchronized void popActivity(Activity activity) {
			activities.remove(activity);
		}

		/** Finishes every screen still open. */
		public void popAllActivity() {
			List<Activity> all;
			synchronized (this) {
				all = new ArrayList<Activity>(activities);
				activities.clear();
			}
			for (Activity a : all) {
				a.finish();
			}
		}

		public synchronized Activity getTop() {
			return activities.isEmpty() ? null : activities.peek();
		}
	}
}
