/*
 * Holds two separate pieces: a static reader of this app's network byte counters, and the geometry
 * and paints for a row of evenly spaced dots that a marker snaps to. readTrafficStats calls
 * android.net.TrafficStats by reflection and stores the latest totals in shared preferences. It
 * returns deltas, and any exception ends in TrafficReadErrorHandler.onReadFailed and null. The
 * second constructor fixes start, end and spacing, which snapToDot and drawDots both use.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

import java.lang.reflect.Method;

import app.ui.TrafficDelta;
import app.ui.TrafficReadErrorHandler;

public final class DotIndicator {
	Paint dotPaint;
	private Paint ringPaint;

	float centerY;
	float startX;
	float endX;
	float spacing;
	
	private float radius;
	private int gapCount;
	
	public DotIndicator() {
	}
	
	/**
	 * Returns byte deltas since the previous call. It returns null on the first call, which only
	 * seeds the stored totals, and also for zero counters or totals that did not grow. For
	 * example, stored dntr 1000 and current rx 1500 give rxBytes 500.
	 */
	public static TrafficDelta readTrafficStats(Context context)  {
		Class<?> trafficStatCls;
		
		try {
			final TrafficDelta stats = new TrafficDelta();
			trafficStatCls = Class.forName("android.net.TrafficStats");
			
			final Method uidRxMethod = trafficStatCls.getMethod("getUidRxBytes", int.class);
			final Method uidTxMethod = trafficStatCls.getMethod("getUidTxBytes", int.class);
			
			final int uid = context.getApplicationInfo().uid;
			final long[] sStats;
			if (uid == -1) {
				sStats = null;
			} else {
				sStats = new long[] {
						(Long) uidRxMethod.invoke(null, uid),
						(Long) uidTxMethod.invoke(null, uid) };
			}
			
			if(sStats[0] <= 0L || sStats[1] <= 0L)
				return null;
			
			final SharedPreferences prefs = context.getSharedPreferences("umeng_general_config", 0);
			final long upster = prefs.getLong("uptr", -1L);
			final long dntrr = prefs.getLong("dntr", -1L);
			
			// The new totals are saved before the checks below, so even a call that returns null
			// sets the baseline for the next call.
			prefs.edit().putLong("uptr", sStats[1]).putLong("dntr", sStats[0]).commit();
			
			if(upster <= 0L || dntrr <= 0L)
				return null;
			
			sStats[0] = sStats[0] - dntrr;
			sStats[1] = sStats[1] - upster;
			
			if(sStats[0] <= 0L || sStats[1] <= 0L)
				return null;
			
			stats.rxBytes = (int) sStats[0];
			// Bit value 2 is set together with rxBytes, and bit value 1 with txBytes.
			stats.validFlags = stats.validFlags | 2;
			stats.txBytes = (int) sStats[1];
			stats.validFlags = stats.validFlags | 1;
			return stats;
			
		} catch(Exception e) { }
		
		TrafficReadErrorHandler.onReadFailed();
		
		return null;
	}
	
	/**
	 * 可划动线条的 "dot"
	 */
	public DotIndicator(Context context, float startX, float centerY, float length, int dotCount, float radius, int ringColor, float ringWidth, int dotColor) {
		this.startX = startX;
		this.endX = startX + length;
		this.centerY = centerY;
		this.gapCount = dotCount - 1;
		// Length 300 with dotCount 4 gives gapCount 3 and spacing 100, placing dots at startX,
		// +100, +200 and endX. With dotCount 1 the float division is by zero and only the endX dot
		// is drawn.
		this.spacing = length / this.gapCount;
		// Only the radius is converted from dp; startX, centerY and length are used as pixels.
		this.radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius, context.getResources().getDisplayMetrics());

		this.dotPaint = new Paint();
		this.dotPaint.setColor(dotColor);
		this.dotPaint.setStrokeWidth(ringWidth);
		this.dotPaint.setAntiAlias(true);

		this.ringPaint = new Paint();
		this.ringPaint.setColor(ringColor);
		this.ringPaint.setStrokeWidth(ringWidth);
		this.ringPaint.setAntiAlias(true);
	}

	/**
	 * 划动"dot"，以便于其在dot跟前停留
	 */
	public final float snapToDot(MarkerView marker) {
		// Adding half a spacing before truncating rounds to the nearest dot. With startX 0 and
		// spacing 100, x 160 gives 210, index 2, result 200; x 140 gives index 1, result 100. The
		// result is not clamped to endX.
		float ret = marker.getX() - this.startX + spacing / 2.0f;
		final int index = (int) (ret / this.spacing);
		ret = this.startX + index * this.spacing;
		return ret;
	}

	public final void drawDots(Canvas canvas) {
		for (int i = 0; i < this.gapCount; ++i) {
			canvas.drawCircle(this.startX + i * this.spacing, this.centerY, this.radius, this.ringPaint);
		}
		// The loop draws dots 0 to gapCount - 1 and this call adds the last, dotCount circles in
		// all.
		canvas.drawCircle(this.endX, this.centerY, this.radius, this.ringPaint);
	}
}
