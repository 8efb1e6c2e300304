/*
 * Checks that the splash screen, once set up and given 1.6 s of main-looper time, has started
 * MainActivity and is finishing.
 */
package cn.vallelia.taskmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.SplashActivity;
import cn.vallelia.taskmaster.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@Test
	public void splashOpensMainActivity() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// idleFor runs the tasks due within the next 1.6 s. If the splash starts MainActivity
		// later than that, next is null and the check below fails with a NullPointerException
		// rather than an assertion message.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
