/*
 * Stand-in for the overlay helpers shipped with Baidu's map SDK samples (package
 * baidu.mapapi.overlayutil; not served by any registry). For a stand-in DrivingRouteLine it puts on
 * the map a polyline through the route's points and a marker (without icon) at each of them.
 */
package baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverlay extends OverlayManager {
	private DrivingRouteLine routeLine;

	public DrivingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(DrivingRouteLine routeLine) {
		this.routeLine = routeLine;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		if (routeLine == null) {
			return options;
		}
		options.add(new PolylineOptions().points(routeLine.getPoints()));
		for (LatLng point : routeLine.getPoints()) {
			options.add(new MarkerOptions().position(point));
		}
		return options;
	}
}
