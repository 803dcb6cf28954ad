/*
 * Stand-in for Baidu's map SDK (not served by any registry): instead of rendering map tiles, a plain
 * View that draws a solid light green placeholder. It owns a BaiduMap that keeps what the screens
 * put on the map. A click on the view is passed to the map's click listener with the map centre.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private static final int PLACEHOLDER_COLOR = 0xFFCDE8C0;

	private final BaiduMap map = new BaiduMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				map.click();
			}
		});
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
	}

	public void showScaleControl(boolean show) {
	}

	/**
	 * Ignored here, unlike the SDK's map view, which resumes drawing the map.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(PLACEHOLDER_COLOR);
	}
}
