/*
 * Checks that TenGineActivity, started from the intent the bootstrap activity hands over, reaches
 * the resumed state, keeps the screen on and ignores Back. Also checks that openUrl starts a view
 * intent in a new task.
 */
package se.telderia.sol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.WindowManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TenGineActivityTest {

	@Test
	public void engineHostRunsFromTheBootstrapIntent() throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		ActivityController<BootstrapActivity> bootstrap = Robolectric.buildActivity(
				BootstrapActivity.class, context.getPackageManager().getLaunchIntentForPackage(
						context.getPackageName()));
		// FileWriter cannot create missing folders, so the unzipping directory is made first.
		new File(bootstrap.get().getUnzippingDirectory()).mkdirs();
		FileWriter fw = new FileWriter(bootstrap.get().getVerificationFilename());
		// Writing "36" lets setup() hand over at once, with no task queued, as in
		// currentResourcesStartTheEngineAtOnce.
		fw.write("36");
		fw.close();
		// setup() runs the bootstrap lifecycle. The intent it started is then reused to launch the
		// engine host.
		Intent intent = shadowOf(bootstrap.setup().get()).getNextStartedActivity();

		TenGineActivity activity = Robolectric.buildActivity(TenGineActivity.class, intent)
				.setup().get();
		assertTrue(activity.isResumed());
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void openUrlStartsAViewIntentInANewTask() {
		TenGineActivity activity = Robolectric.buildActivity(TenGineActivity.class).setup().get();
		activity.openUrl("https://example.org/news");
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("https://example.org/news"), browser.getData());
		// Comparing the whole flag set means no flag other than FLAG_ACTIVITY_NEW_TASK may be set.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, browser.getFlags());
	}
}
