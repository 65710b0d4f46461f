// Stand-in for the Baidu map SDK (no map renderer or map service is rebuilt here):
// a plain view that draws its BaiduMap's overlays over a blank background: lines as lines,
// markers as their icon (or a dot), the info window's view above its position. A tap on the
// info window or near a marker goes to the listener the app set.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** The SDK pauses its renderer here; this view has none. */
	public void onPause() {
	}

	public void onResume() {
		invalidate();
	}

	/** The SDK frees its renderer here; this view has none. */
	public void onDestroy() {
	}

	/** Screen pixel of a position: Web Mercator around the map's centre at its zoom level. */
	public PointF toScreen(LatLng ll) {
		MapStatus s = map.getMapStatus();
		double scale = 256 * Math.pow(2, s.zoom) / 360;
		return new PointF((float) (getWidth() / 2 + (ll.longitude - s.target.longitude) * scale),
				(float) (getHeight() / 2 - (mercator(ll.latitude) - mercator(s.target.latitude)) * scale));
	}

	private static double mercator(double latitude) {
		return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2)));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFEFEBE3);
		for (Overlay o : map.getOverlays()) {
			if (o instanceof Polyline) {
				Polyline line = (Polyline) o;
				paint.setColor(line.color);
				paint.setStrokeWidth(line.width);
				for (int i = 1; i < line.points.size(); i++) {
					PointF a = toScreen(line.points.get(i - 1)), b = toScreen(line.points.get(i));
					canvas.drawLine(a.x, a.y, b.x, b.y, paint);
				}
			}
		}
		for (Overlay o : map.getOverlays()) {
			if (o instanceof Marker) {
				Marker m = (Marker) o;
				PointF p = toScreen(m.position);
				Drawable icon = m.icon != null && m.icon.resId != 0 ? getContext().getDrawable(m.icon.resId) : null;
				if (icon != null) {
					int w = Math.max(icon.getIntrinsicWidth(), 24) / 2, h = Math.max(icon.getIntrinsicHeight(), 24);
					icon.setBounds((int) p.x - w, (int) p.y - h, (int) p.x + w, (int) p.y);
					icon.draw(canvas);
				} else {
					paint.setColor(Color.RED);
					canvas.drawCircle(p.x, p.y, 8, paint);
				}
			}
		}
		InfoWindow info = map.getInfoWindow();
		View v = info == null ? null : bubble(info);
		if (v != null) {
			PointF p = toScreen(info.position);
			canvas.save();
			canvas.translate(p.x - v.getWidth() / 2f, p.y + info.yOffset - v.getHeight());
			v.draw(canvas);
			canvas.restore();
		}
		if (map.getUiSettings().compassEnabled) {
			paint.setColor(Color.DKGRAY);
			paint.setTextSize(24);
			canvas.drawText("N", getWidth() - 32, 32, paint);
		}
	}

	/** The info window's view, laid out at its own size; null for a window made from a resource. */
	private static View bubble(InfoWindow info) {
		View v = info.bitmap.view;
		if (v != null && v.getWidth() == 0) {
			v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		}
		return v;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() != MotionEvent.ACTION_UP) {
			return e.getAction() == MotionEvent.ACTION_DOWN || super.onTouchEvent(e);
		}
		InfoWindow info = map.getInfoWindow();
		if (info != null && info.listener != null) {
			PointF p = toScreen(info.position);
			View v = bubble(info);
			float w = v == null ? 40 : v.getWidth() / 2f, h = v == null ? 40 : v.getHeight();
			if (Math.abs(e.getX() - p.x) <= w && e.getY() <= p.y + info.yOffset && e.getY() >= p.y + info.yOffset - h) {
				info.listener.onInfoWindowClick();
				return true;
			}
		}
		BaiduMap.OnMarkerClickListener listener = map.getOnMarkerClickListener();
		for (Overlay o : map.getOverlays()) {
			if (o instanceof Marker && listener != null) {
				PointF p = toScreen(((Marker) o).position);
				if (Math.hypot(e.getX() - p.x, e.getY() - p.y + 12) < 30 && listener.onMarkerClick((Marker) o)) {
					return true;
				}
			}
		}
		return super.onTouchEvent(e);
	}
}
