/*
 * Tests the splash activity's start-up under Robolectric. AsyncTask work is queued instead of run,
 * so tests step the verification task and then the extraction task by hand, checking the status
 * text, progress bar and storage in between. Helpers read the bundled zip resource into an ordered
 * map, then seed the unzipping directory from it or compare the directory against it. Hand-over is
 * judged by packageinfo.txt holding "36", a started TenGineActivity and the activity finishing.
 * Other cases cover current, outdated or already present files, a failed extraction, streams
 * closed after read errors, and the Back key.
 */
package se.telderia.sol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class BootstrapActivityTest {
	/**
	 * Tasks wait here in submission order. Nothing runs until runNextTask takes the oldest one.
	 */
	private final Deque<Runnable> background = new ArrayDeque<Runnable>();
	private ActivityController<BootstrapActivity> controller;
	private BootstrapActivity activity;
	private File storage;

	@Before
	public void setUp() {
		// Must come before controller.setup(), since the activity may queue a task as soon as it
		// is created.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		// buildActivity runs no lifecycle yet, so a test can seed storage before setup() calls
		// onCreate.
		controller = Robolectric.buildActivity(BootstrapActivity.class, launcher);
		activity = controller.get();
		storage = new File(activity.getUnzippingDirectory());
	}

	/** Runs the next queued AsyncTask and delivers its results on the main looper. */
	private void runNextTask() {
		// remove() throws on an empty queue, so a test that expects a task nobody queued fails
		// here.
		background.remove().run();
		// Runs what the task posted to the main thread, such as its progress and result callbacks,
		// before the assertions that follow.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The archive's entries in order, a folder's bytes being null. */
	private Map<String, byte[]> archive() throws IOException {
		Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
		ZipInputStream zis = new ZipInputStream(activity.getResources().openRawResource(R.raw.data));
		for (ZipEntry ze; (ze = zis.getNextEntry()) != null;) {
			// readAllBytes reads the current entry to its end. An empty file maps to an empty
			// array, not null, so it stays distinct from a folder.
			entries.put(ze.getName(), ze.isDirectory() ? null : zis.readAllBytes());
		}
		zis.close();
		return entries;
	}

	private void writeStorage(String name, String content) throws IOException {
		File file = new File(storage, name);
		// Entry names can hold subfolders, which must exist before writing.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	/** Puts every archive entry in storage, each file holding content. */
	private void fillStorage(String content) throws IOException {
		for (Map.Entry<String, byte[]> entry : archive().entrySet()) {
			// A null value marks a folder entry, which is created rather than written.
			if (entry.getValue() == null) {
				new File(storage, entry.getKey()).mkdirs();
			} else {
				writeStorage(entry.getKey(), content);
			}
		}
	}

	private String readStorage(String name) throws IOException {
		return new String(Files.readAllBytes(new File(storage, name).toPath()),
				StandardCharsets.UTF_8);
	}

	private void assertStorageHoldsArchive() throws IOException {
		for (Map.Entry<String, byte[]> entry : archive().entrySet()) {
			File file = new File(storage, entry.getKey());
			if (entry.getValue() == null) {
				assertTrue(file.isDirectory());
			} else {
				assertArrayEquals(entry.getValue(), Files.readAllBytes(file.toPath()));
			}
		}
	}

	private void assertHandedOver() throws IOException {
		assertEquals("36", readStorage("packageinfo.txt"));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(TenGineActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	private String status() {
		return ((TextView) activity.findViewById(R.id.statusText)).getText().toString();
	}

	@Test
	public void firstStartExtractsArchiveAndHandsOver() throws IOException {
		controller.setup();
		// Before any task has run, the screen shows the verifying text.
		assertEquals(activity.getString(R.string.text_verifying_resources), status());
		runNextTask();
		assertEquals(activity.getString(R.string.text_extracting_resources), status());
		ProgressBar progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);
		// The count includes folder entries, and the bar's maximum must match it exactly.
		int entries = archive().size();
		assertEquals(entries, progressBar.getMax());
		runNextTask();
		assertEquals(entries, progressBar.getProgress());
		assertStorageHoldsArchive();
		assertHandedOver();
	}

	@Test
	public void currentResourcesStartTheEngineAtOnce() throws IOException {
		writeStorage("packageinfo.txt", "36");
		controller.setup();
		// No task was queued, so a matching packageinfo.txt skips verification and extraction
		// entirely.
		assertTrue(background.isEmpty());
		assertHandedOver();
	}

	@Test
	public void outdatedResourcesAreExtractedAgain() throws IOException {
		// Stale file contents plus the older value "35" force a fresh extraction.
		// assertStorageHoldsArchive then proves every file was overwritten.
		fillStorage("stale");
		writeStorage("packageinfo.txt", "35");
		controller.setup();
		runNextTask();
		runNextTask();
		assertStorageHoldsArchive();
		assertHandedOver();
	}

	@Test
	public void presentFilesWithoutPackageInfoPassVerification() throws IOException {
		fillStorage("present");
		controller.setup();
		runNextTask();
		// Only verification ran. Finding all files present queued no extraction, and readme.txt
		// keeps the seeded text.
		assertTrue(background.isEmpty());
		assertEquals("present", readStorage("readme.txt"));
		assertHandedOver();
	}

	@Test
	public void failedExtractionAlertsAndFinishesOnOk() throws IOException {
		// A plain file named config blocks creating the archive's config folder, so extraction
		// fails.
		writeStorage("config", "a plain file where the archive has a folder");
		controller.setup();
		runNextTask();
		runNextTask();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.text_extraction_failed_title),
				shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.text_extraction_failed_text),
				shadowOf(dialog).getMessage());
		assertEquals(activity.getString(android.R.string.ok),
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		// The dialog alone must not finish the activity. Only pressing OK does.
		assertFalse(activity.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		// A failed extraction writes no packageinfo.txt and starts no activity.
		assertFalse(new File(storage, "packageinfo.txt").exists());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void unreadableArchiveIsClosedByVerificationAndExtraction() {
		// One flag per stream: index 0 for verification, index 1 for extraction.
		final boolean[] closed = new boolean[2];
		// doInBackground is called directly on the test thread, bypassing the queued executor.
		new VerifyResourceTask().doInBackground(new VerifyResourceTaskParams(
				unreadableArchive(closed, 0), activity.getUnzippingDirectory()));
		// Extraction reports a read error as false rather than throwing.
		assertFalse(new UnzipResourceTask().doInBackground(new UnzipResourceTaskParams(
				unreadableArchive(closed, 1), activity.getUnzippingDirectory())));
		assertTrue(closed[0]);
		assertTrue(closed[1]);
	}

	/** A stream whose reads fail, as on a storage error, noting in closed[index] when closed. */
	private static InputStream unreadableArchive(final boolean[] closed, final int index) {
		// Only the one-byte read is overridden. InputStream's array reads call it for their first
		// byte, so they fail as well.
		return new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("read failed");
			}

			@Override
			public void close() {
				closed[index] = true;
			}
		};
	}

	@Test
	public void splashKeepsScreenOnAndIgnoresBack() {
		controller.setup();
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// A full down and up Back press must leave the splash running.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
	}
}
