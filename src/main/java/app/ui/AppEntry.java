/*
 * Mutable holder for an app row. Neither constructor touches the three Boolean flags, so they
 * start false unless assigned; chainedPackages, icon, chainGroup and pids start null and flags 0
 * until code sets them directly.
 */
package app.ui;

import android.graphics.drawable.Drawable;

/**
 * One app as the lists show it (title is its name).
 * Plain holder; the no-arg constructor leaves the counters at 0 and the flags false, while the
 * full constructor can set boxed fields to null.
 */
public class AppEntry {
	public Integer statusCode = 0;
	public Integer memoryMb = 0;
	public Integer batteryUsage = 0;

	public Boolean systemApp = false;
	public Boolean whiteListed = false;
	public Boolean selfRestarting = false;

	public String[] chainedPackages;
	public Drawable icon;

	public Integer chainGroup;
	public String title;
	public String packageName;

	public int[] pids;
	public int flags;
	public Long createdAt;
	public Long updatedAt;
	public Long expiresAt;

	public Integer appFlags;

	public AppEntry() {

	}

	/**
	 * Any null argument replaces that field's default, so unboxing statusCode, memoryMb or
	 * batteryUsage can then throw.
	 */
	public AppEntry(Integer statusCode, Integer memoryMb, Integer batteryUsage,
						String title, String packageName,
			 Long createdAt, Long updatedAt, Long expiresAt, Integer appFlags) {
		this.statusCode = statusCode;
		this.memoryMb = memoryMb;
		this.batteryUsage = batteryUsage;
		this.title = title;
		this.packageName = packageName;
		this.createdAt = createdAt;
		this.updatedAt = updatedAt;
		this.expiresAt = expiresAt;
		this.appFlags = appFlags;
	}

}
