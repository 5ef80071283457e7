package se.telderia.sol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start, not a test: runs the app in Robolectric as a device would, from the launcher intent
 * that AndroidManifest.xml declares to TenGineActivity, and prints what a person would see.
 * Run it with: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
	private final Deque<Runnable> background = new ArrayDeque<Runnable>();

	@Test
	public void run() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		Activity activity = launch(intent);
		show(activity);
		// Each AsyncTask runs once it is queued; its results reach the activity on the main looper.
		while (!background.isEmpty()) {
			background.remove().run();
			shadowOf(Looper.getMainLooper()).idle();
			show(activity);
		}
		intent = shadowOf(activity).getNextStartedActivity();
		if (intent != null) {
			activity = launch(intent);
			System.out.println("Reached " + activity.getClass().getSimpleName()
					+ (activity.isResumed() ? ", resumed" : ""));
		}
	}

	private Activity launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		System.out.println("Starting " + type.getSimpleName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private void show(Activity activity) {
		TextView status = (TextView) activity.findViewById(R.id.statusText);
		ProgressBar progress = (ProgressBar) activity.findViewById(R.id.progressBar);
		System.out.println("Status: \"" + status.getText() + "\", progress "
				+ (progress.isIndeterminate() ? "running"
						: progress.getProgress() + " of " + progress.getMax())
				+ (activity.isFinishing() ? ", finishing" : ""));
	}
}
