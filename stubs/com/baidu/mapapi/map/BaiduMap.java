/*
 * Stand-in for Baidu's map SDK (not served by any registry): instead of a rendered map, it keeps
 * the overlays, map status, location data and listeners it is given. clear() empties the overlays.
 * getOverlays, getMapStatus and getMyLocationData read them back (for tests).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	/** The placeholder map has no markers to tap, so nothing is ever called on it. */
	public interface OnMarkerClickListener {
	}

	private final List<OverlayOptions> overlays = new CopyOnWriteArrayList<OverlayOptions>();
	private volatile MapStatus mapStatus = new MapStatus(null, 12f);
	private volatile MyLocationData myLocationData;
	private MyLocationConfiguration myLocationConfiguration;
	private int mapType = MAP_TYPE_NORMAL;
	private OnMapClickListener onMapClickListener;
	private OnMarkerClickListener onMarkerClickListener;

	BaiduMap() {
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		this.myLocationConfiguration = configuration;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update != null) {
			mapStatus = update.applyTo(mapStatus);
		}
	}

	public void setMyLocationData(MyLocationData data) {
		this.myLocationData = data;
	}

	public void addOverlay(OverlayOptions options) {
		if (options != null) {
			overlays.add(options);
		}
	}

	public void clear() {
		overlays.clear();
	}

	/**
	 * Does nothing here, because this map shows no info window; the SDK's map hides the one on
	 * screen.
	 */
	public void hideInfoWindow() {
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		this.onMapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.onMarkerClickListener = listener;
	}

	/** The overlays now on the map, in the order they were added. */
	public List<OverlayOptions> getOverlays() {
		return Collections.unmodifiableList(overlays);
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public MyLocationData getMyLocationData() {
		return myLocationData;
	}

	void click() {
		OnMapClickListener listener = onMapClickListener;
		if (listener != null) {
			listener.onMapClick(mapStatus.target);
		}
	}
}
