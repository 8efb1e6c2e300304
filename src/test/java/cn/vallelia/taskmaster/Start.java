/*
 * Runs the app's startup flow under Robolectric. It starts the local Umeng server and the host
 * apps, resolves the package's launcher activity, and follows up to four screens. After each wait,
 * show() writes a PNG of the decor view and prints its visible texts, and the next started
 * activity, if any, is opened in turn. The finally block stops the host processes and the server
 * even when a screen throws.
 */
package cn.vallelia.taskmaster;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import localserver.UmengServer;

/**
 * The start command (see README): the host's part only. It opens the launcher activity that the
 * manifest declares, as a launcher would, lets each screen run its course into the next one the
 * app starts, writes a PNG of each screen to target/screens/ and prints the texts shown there.
 * The local replacement for the Umeng servers runs beside it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		UmengServer server = UmengServer.start(RuntimeEnvironment.getApplication());
		HostApps.launch(RuntimeEnvironment.getApplication(), "com.example.mail", "com.example.game");
		try {
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
					.queryIntentActivities(launcher, 0);
			// Throws IndexOutOfBoundsException if no launcher activity is declared; with several,
			// the first the package manager returns is used.
			ResolveInfo info = found.get(0);
			Intent intent = new Intent(launcher).setClassName(info.activityInfo.packageName, info.activityInfo.name);
			ActivityController<? extends Activity> screen = open(intent);
			// Capping the walk at four screens ends it even if screens keep starting one another.
			for (int i = 0; screen != null && i < 4; i++) {
				// As the host does, a screen that finishes is destroyed at once.
				for (int step = 0; step < 30 && !screen.get().isFinishing(); step++) {
					// Up to 30 steps of 100 ms: a screen that never finishes is shown after 3 s of
					// looper time, and one that finishes at 1.5 s stops the wait there.
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				}
				show(screen.get(), i);
				// A null here ends the walk below.
				Intent next = shadowOf(screen.get()).getNextStartedActivity();
				if (screen.get().isFinishing()) {
					// Only finishing screens are driven to destroyed; one that stays open keeps
					// running under the next one.
					screen.pause().stop().destroy();
				}
				// An intent with no component also ends the walk, since open() needs a class name
				// to load.
				screen = next == null || next.getComponent() == null ? null : open(next);
			}
		} finally {
			HostApps.stop();
			server.stop();
		}
	}

	@SuppressWarnings("unchecked")
	private static ActivityController<? extends Activity> open(Intent intent) throws ClassNotFoundException {
		// The class is loaded by name, so an unknown component throws ClassNotFoundException and
		// fails the test.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() runs create, start, postCreate, resume and visible, so the screen is resumed and
		// attached before the looper is idled.
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
		assertNotNull(screen.get());
		return screen;
	}

	/** Writes the screen to target/screens/ and prints the texts visible on it. */
	static void show(Activity activity, int index) throws Exception {
		View root = activity.getWindow().getDecorView();
		// A decor view that was never laid out has size 0, and createBitmap rejects zero sizes, so
		// 480x800 is used instead.
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Real pixels come out only because the class runs in native graphics mode.
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// The index prefix, as in 0-SplashActivity.png, keeps files in screen order and stops a
		// class shown twice from overwriting itself.
		String name = index + "-" + activity.getClass().getSimpleName();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		System.out.println("== " + name + " (target/screens/" + name + ".png)");
		for (String text : texts) {
			System.out.println("   " + text);
		}
	}

	private static void collect(View view, List<String> texts) {
		// isShown is false when this view or any ancestor is not visible, so a hidden subtree is
		// skipped whole, children included.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Newlines become spaces so each text prints on one indented line.
			texts.add(((TextView) view).getText().toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
