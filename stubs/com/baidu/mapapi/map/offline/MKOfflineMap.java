/*
 * Stand-in for Baidu's offline map SDK (not served by any registry). Instead of downloading map
 * data it offers the small city list of the stand-in place table (com/baidu/places.json) and
 * simulates downloads: start(id) waits, then raises the ratio by 20 every 300 ms on the main looper,
 * telling the listener each time (TYPE_DOWNLOAD_UPDATE, city id), up to 100 and status 4
 * (downloaded). remove(id) stops and forgets a download. As the SDK keeps downloaded maps on the
 * device, the download states are kept for the whole process, shared by every instance.
 */
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import com.baidu.PlaceTable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MKOfflineMap {
	public static final int TYPE_DOWNLOAD_UPDATE = 0;

	private static final int STATUS_DOWNLOADING = 1;
	private static final int STATUS_WAITING = 2;
	private static final int STATUS_SUSPENDED = 3;
	private static final int STATUS_FINISHED = 4;
	private static final int CITY_TYPE_PROVINCE = 1;
	private static final int CITY_TYPE_CITY = 2;
	private static final long STEP_MS = 300;
	private static final int RATIO_STEP = 20;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private static final Map<Integer, MKOLUpdateElement> updates = new LinkedHashMap<Integer, MKOLUpdateElement>();
	private final Map<Integer, Runnable> steps = new LinkedHashMap<Integer, Runnable>();
	private MKOfflineMapListener listener;

	public void init(MKOfflineMapListener listener) {
		this.listener = listener;
	}

	/** Provinces with their cities, then the cities that belong to no province. */
	public ArrayList<MKOLSearchRecord> getOfflineCityList() {
		ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
		for (PlaceTable.Province p : PlaceTable.provinces()) {
			MKOLSearchRecord province = record(p.id, p.name, CITY_TYPE_PROVINCE, 0);
			province.childCities = new ArrayList<MKOLSearchRecord>();
			for (PlaceTable.City c : PlaceTable.cities()) {
				if (p.name.equals(c.province)) {
					province.childCities.add(record(c.id, c.name, CITY_TYPE_CITY, c.size));
					province.size += c.size;
				}
			}
			list.add(province);
		}
		for (PlaceTable.City c : PlaceTable.cities()) {
			if (c.province.length() == 0) {
				list.add(record(c.id, c.name, CITY_TYPE_CITY, c.size));
			}
		}
		return list;
	}

	public ArrayList<MKOLSearchRecord> getHotCityList() {
		ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
		for (PlaceTable.City c : PlaceTable.cities()) {
			if (c.hot) {
				list.add(record(c.id, c.name, CITY_TYPE_CITY, c.size));
			}
		}
		return list;
	}

	/** Copies of the download states, in the order the downloads were started. */
	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		ArrayList<MKOLUpdateElement> list = new ArrayList<MKOLUpdateElement>();
		for (MKOLUpdateElement e : updates.values()) {
			list.add(e.copy());
		}
		return list;
	}

	/** A copy of the city's download state, or null if it has none. */
	public MKOLUpdateElement getUpdateInfo(int cityID) {
		MKOLUpdateElement e = updates.get(cityID);
		return e == null ? null : e.copy();
	}

	/** Starts (or resumes) the city's download; false for an unknown or downloaded city. */
	public boolean start(final int cityID) {
		MKOLSearchRecord city = find(cityID, getOfflineCityList());
		if (city == null || steps.containsKey(cityID)) {
			return city != null;
		}
		MKOLUpdateElement e = updates.get(cityID);
		if (e == null) {
			e = new MKOLUpdateElement(cityID, city.cityName, city.size);
			updates.put(cityID, e);
		} else if (e.status == STATUS_FINISHED) {
			return false;
		}
		e.status = STATUS_WAITING;
		final MKOLUpdateElement element = e;
		Runnable step = new Runnable() {
			@Override
			public void run() {
				element.ratio = Math.min(100, element.ratio + RATIO_STEP);
				element.status = element.ratio >= 100 ? STATUS_FINISHED : STATUS_DOWNLOADING;
				if (element.status == STATUS_FINISHED) {
					steps.remove(cityID);
				} else {
					handler.postDelayed(this, STEP_MS);
				}
				if (listener != null) {
					listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityID);
				}
			}
		};
		steps.put(cityID, step);
		handler.postDelayed(step, STEP_MS);
		return true;
	}

	/** Stops the city's download and forgets it; false if there was nothing to forget. */
	public boolean remove(int cityID) {
		Runnable step = steps.remove(cityID);
		if (step != null) {
			handler.removeCallbacks(step);
		}
		return updates.remove(cityID) != null;
	}

	/** Stops the running downloads (they stay suspended) and drops the listener. */
	public void destroy() {
		for (Map.Entry<Integer, Runnable> entry : steps.entrySet()) {
			handler.removeCallbacks(entry.getValue());
			updates.get(entry.getKey()).status = STATUS_SUSPENDED;
		}
		steps.clear();
		listener = null;
	}

	private static MKOLSearchRecord record(int id, String name, int type, long size) {
		MKOLSearchRecord r = new MKOLSearchRecord();
		r.cityID = id;
		r.cityName = name;
		r.cityType = type;
		r.size = size;
		return r;
	}

	private static MKOLSearchRecord find(int cityID, ArrayList<MKOLSearchRecord> records) {
		for (MKOLSearchRecord r : records) {
			if (r.cityID == cityID) {
				return r;
			}
			if (r.childCities != null) {
				MKOLSearchRecord child = find(cityID, r.childCities);
				if (child != null) {
					return child;
				}
			}
		}
		return null;
	}
}
