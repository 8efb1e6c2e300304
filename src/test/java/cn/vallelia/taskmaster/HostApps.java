/*
 * Installs a PackageInfo for each given name in Robolectric's package manager and starts a
 * matching host process, so code that reads the host's process list finds it. stop() kills every
 * process started since the last stop. Both share the static running list, which also sets each
 * new uid, so each launch needs a matching stop; Start calls it in a finally block.
 */
package cn.vallelia.taskmaster;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the app running apps under Robolectric: on SDK 35 the app reads the host's /proc, so this
 * starts host processes whose command line is a package name, each under its own package's uid as on
 * a device, and installs packages of those names in Robolectric's package manager.
 */
public final class HostApps {
	private static final List<Process> running = new ArrayList<>();

	private HostApps() {}

	public static void launch(Context context, String... packages) throws Exception {
		for (String name : packages) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = name;
			info.applicationInfo.name = name;
			// Uids count up from 10100 by the number of processes in running: the two names Start
			// passes get 10100 and 10101, and after stop() the count starts again at 10100.
			int uid = 10100 + running.size();
			info.applicationInfo.uid = uid;
			info.applicationInfo.nonLocalizedLabel = name.substring(name.lastIndexOf('.') + 1);
			shadowOf(context.getPackageManager()).installPackage(info);
			// setpriv switches the child to that uid and gid with no extra groups, which needs
			// privilege on the host. exec -a replaces bash with sleep under the package name as
			// argv[0], so the process's command line reads as the package.
			running.add(new ProcessBuilder("setpriv", "--reuid=" + uid, "--regid=" + uid, "--clear-groups",
					"bash", "-c", "exec -a " + name + " sleep 300").start());
		}
		// Gives the new processes time to exec and show their new names before the caller looks.
		Thread.sleep(300);
	}

	public static void stop() {
		for (Process process : running) {
			process.destroyForcibly();
		}
		running.clear();
	}
}
