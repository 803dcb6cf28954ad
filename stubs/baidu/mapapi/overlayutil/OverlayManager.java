/*
 * Stand-in for the overlay helpers shipped with Baidu's map SDK samples (package
 * baidu.mapapi.overlayutil; not served by any registry). It puts a group of overlay options on a
 * stand-in BaiduMap, keeps them, and zoomToSpan() centres the map status on them with a zoom that
 * fits their span; nothing is drawn.
 */
package baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
	protected final BaiduMap baiduMap;
	private final List<OverlayOptions> added = new ArrayList<OverlayOptions>();

	public OverlayManager(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	/** The overlay options this manager puts on the map. */
	public abstract List<OverlayOptions> getOverlayOptions();

	public final void addToMap() {
		for (OverlayOptions options : getOverlayOptions()) {
			baiduMap.addOverlay(options);
			added.add(options);
		}
	}

	public void zoomToSpan() {
		List<LatLng> points = new ArrayList<LatLng>();
		for (OverlayOptions options : added) {
			if (options instanceof MarkerOptions && ((MarkerOptions) options).getPosition() != null) {
				points.add(((MarkerOptions) options).getPosition());
			} else if (options instanceof PolylineOptions) {
				points.addAll(((PolylineOptions) options).getPoints());
			}
		}
		if (points.isEmpty()) {
			return;
		}
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (LatLng p : points) {
			minLat = Math.min(minLat, p.latitude);
			maxLat = Math.max(maxLat, p.latitude);
			minLng = Math.min(minLng, p.longitude);
			maxLng = Math.max(maxLng, p.longitude);
		}
		double span = Math.max(Math.max(maxLat - minLat, maxLng - minLng), 0.0005);
		float zoom = (float) Math.max(3, Math.min(19, Math.log(360 / span) / Math.log(2) - 1));
		LatLng centre = new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2);
		baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(
				new MapStatus.Builder().target(centre).zoom(zoom).build()));
	}
}
