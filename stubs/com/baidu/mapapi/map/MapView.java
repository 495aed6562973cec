// Stand-in for the Baidu map SDK's MapView: no map tiles, a plain view that draws a grid with one
// marked point (a pin, its title and its coordinates) in the middle.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * Draws only a plain grid and one centred pin, with no map tiles, panning or zoom, unlike the
 * Baidu map SDK's MapView, which renders a real map.
 */
public class MapView extends View {

	private LatLng marker;
	private String markerTitle;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context)
	{
		super(context);
		setBackgroundColor(Color.rgb(0xF2, 0xEF, 0xE9));
	}

	/**
	 * 在地图中间标出一个点
	 */
	public void setMarker(LatLng point, String title)
	{
		marker = point;
		markerTitle = title;
		invalidate();
	}

	public LatLng getMarker()
	{
		return marker;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		float density = getResources().getDisplayMetrics().density;
		// 网格
		paint.setColor(Color.rgb(0xDD, 0xD8, 0xCE));
		paint.setStrokeWidth(density);
		float step = 40 * density;
		for (float x = step; x < w; x += step)
			canvas.drawLine(x, 0, x, h, paint);
		for (float y = step; y < h; y += step)
			canvas.drawLine(0, y, w, y, paint);
		if (marker == null)
			return;
		// 大头针：圆头加尖脚，尖脚落在中心
		float cx = w / 2f;
		float cy = h / 2f;
		float r = 10 * density;
		paint.setColor(Color.rgb(0xE7, 0x4C, 0x3C));
		Path pin = new Path();
		pin.moveTo(cx, cy);
		pin.lineTo(cx - r * 0.8f, cy - r * 1.6f);
		pin.lineTo(cx + r * 0.8f, cy - r * 1.6f);
		pin.close();
		canvas.drawPath(pin, paint);
		canvas.drawCircle(cx, cy - r * 2, r, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, cy - r * 2, r * 0.4f, paint);
		// 标题和经纬度
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(13 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		if (markerTitle != null)
			canvas.drawText(markerTitle, cx, cy + 18 * density, paint);
		canvas.drawText(String.format("%.6f, %.6f", marker.latitude, marker.longitude), cx,
				cy + 36 * density, paint);
	}
}
