/*
 * Shadows ActivityManager.getProcessMemoryInfo with host data. For each pid it reads the host's
 * /proc/<pid>/statm and takes the second field, the resident size in pages. It converts that field
 * to kB with a page size read once at class load and stores the result in otherPss of a fresh
 * Debug.MemoryInfo.
 */
package cn.vallelia.taskmaster;

import android.app.ActivityManager;
import android.os.Debug;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * The host's answer to getProcessMemoryInfo (Robolectric gives none): each pid's resident memory
 * from the host's /proc/<pid>/statm, in kB. Registered in robolectric.properties.
 */
@Implements(ActivityManager.class)
public class HostActivityManager extends ShadowActivityManager {
	/**
	 * Computed once when the class loads: with 4096-byte pages this is 4.
	 */
	private static final long PAGE_KB = pageSize() / 1024;

	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
		Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
		for (int i = 0; i < pids.length; i++) {
			// Created before the read, so a failed read still leaves a non-null, all-zero entry in
			// its slot.
			infos[i] = new Debug.MemoryInfo();
			try {
				String[] statm = new String(Files.readAllBytes(Paths.get("/proc/" + pids[i] + "/statm"))).trim().split(" ");
				// statm counts pages, so 2500 resident pages with PAGE_KB 4 give otherPss 10000
				// kB.
				infos[i].otherPss = (int) (Long.parseLong(statm[1]) * PAGE_KB);
			} catch (Exception e) {
				// a process that has ended counts 0
			}
		}
		return infos;
	}

	private static long pageSize() {
		try {
			java.lang.reflect.Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
			unsafe.setAccessible(true);
			// Unsafe.pageSize reports bytes as an int; any reflection failure falls back to 4096
			// below.
			return (Integer) unsafe.getType().getMethod("pageSize").invoke(unsafe.get(null));
		} catch (Exception e) {
			return 4096;
		}
	}
}
