// Stand-in for the Baidu map SDK (no map renderer or map service is rebuilt here):
// the offline map manager. It offers a fixed list of city packages, keeps which ones were asked
// to download (shared by every instance, as the SDK keeps them on the device) and "downloads" a
// started city in steps on the main thread, telling the listener of the instance that started it.
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MKOfflineMap {
	public static final int TYPE_DOWNLOAD_UPDATE = 0;

	static final int STEP = 25;
	static final long STEP_MS = 500;

	private static final MKOLSearchRecord GUANGZHOU = new MKOLSearchRecord(257, "广州市", 2, 18650000);
	private static final MKOLSearchRecord SHENZHEN = new MKOLSearchRecord(340, "深圳市", 2, 15320000);
	private static final List<MKOLSearchRecord> HOT = Arrays.asList(
			new MKOLSearchRecord(131, "北京市", 2, 23410000), new MKOLSearchRecord(289, "上海市", 2, 20870000),
			GUANGZHOU, SHENZHEN);
	private static final List<MKOLSearchRecord> ALL = Arrays.asList(
			new MKOLSearchRecord(1, "全国基础包", 0, 3780000), HOT.get(0), HOT.get(1),
			new MKOLSearchRecord(332, "天津市", 2, 9870000),
			new MKOLSearchRecord(7, "广东省", 1, 58210000, GUANGZHOU, SHENZHEN));
	private static final Map<Integer, MKOLUpdateElement> LOCAL = new LinkedHashMap<Integer, MKOLUpdateElement>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKOfflineMapListener listener;

	public boolean init(MKOfflineMapListener listener) {
		this.listener = listener;
		return true;
	}

	public ArrayList<MKOLSearchRecord> getHotCityList() {
		return new ArrayList<MKOLSearchRecord>(HOT);
	}

	public ArrayList<MKOLSearchRecord> getOfflineCityList() {
		return new ArrayList<MKOLSearchRecord>(ALL);
	}

	/** Every package on the device, downloading or finished; null when there is none. */
	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		synchronized (LOCAL) {
			return LOCAL.isEmpty() ? null : new ArrayList<MKOLUpdateElement>(LOCAL.values());
		}
	}

	public MKOLUpdateElement getUpdateInfo(int cityID) {
		synchronized (LOCAL) {
			return LOCAL.get(cityID);
		}
	}

	/** Packages copied onto the device by hand; this stand-in finds none. */
	public int importOfflineData() {
		return 0;
	}

	/** Starts (or goes on with) a city's download, reported step by step (a finished one at once as
	 * 100%); false for a city no package offers. */
	public boolean start(final int cityID) {
		MKOLSearchRecord record = find(cityID, ALL);
		if (record == null) {
			return false;
		}
		synchronized (LOCAL) {
			if (!LOCAL.containsKey(cityID)) {
				LOCAL.put(cityID, new MKOLUpdateElement(record));
			}
		}
		handler.postDelayed(new Runnable() {
			public void run() {
				MKOLUpdateElement e = getUpdateInfo(cityID);
				if (e == null) {
					return;
				}
				if (e.ratio < 100) {
					e.ratio = Math.min(100, e.ratio + STEP);
					if (e.ratio == 100) {
						e.status = MKOLUpdateElement.FINISHED;
					} else {
						handler.postDelayed(this, STEP_MS);
					}
				}
				if (listener != null) {
					listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityID);
				}
			}
		}, STEP_MS);
		return true;
	}

	/** Deletes a city's package (finished or not); false when the device has none. */
	public boolean remove(int cityID) {
		synchronized (LOCAL) {
			return LOCAL.remove(cityID) != null;
		}
	}

	/** Lets the engine go: its listener hears nothing more and a started download pauses. */
	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		listener = null;
	}

	private static MKOLSearchRecord find(int cityID, List<MKOLSearchRecord> records) {
		for (MKOLSearchRecord r : records) {
			MKOLSearchRecord hit = r.cityID == cityID ? r : r.childCities == null ? null : find(cityID, r.childCities);
			if (hit != null) {
				return hit;
			}
		}
		return null;
	}
}
