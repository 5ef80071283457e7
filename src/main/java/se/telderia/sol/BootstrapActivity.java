/*
 * Decides at startup whether the bundled archive must be extracted before TenGineActivity starts.
 * onCreate reads a marker file. A matching identifier starts the app at once. A mismatch runs
 * VerifyResourceTask and then always extracts. A missing or unreadable marker extracts only if
 * VerifyResourceTask reports a missing entry. Both background tasks report back through
 * onPostExecute overrides here; on success the marker is rewritten and the app launched, while an
 * extraction failure shows a dialog that closes this screen.
 */
package se.telderia.sol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class BootstrapActivity extends Activity {

	private final String LOG_TAG = "Bootstrap";
	/**
	 * A marker whose first line is exactly "36" counts as current; any other line, such as "35",
	 * leads to a forced re-extraction.
	 */
	private final String RESOURCE_VERSION_IDENTIFIER = "36";
	private ProgressBar mProgressBar;
	private TextView mStatusText;

	private enum ResourceState {
		RESOURCES_OK, RESOURCES_OUTDATED, RESOURCES_UNKNOWN
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initializeUI();
		switch (getResourceState()) {
		case RESOURCES_OK:
			startApp();
			break;
		case RESOURCES_OUTDATED:
			// An outdated marker means the files on disk may not match this data, so verification
			// here only counts entries and extraction follows anyway.
			verifyResources(true);
			break;
		case RESOURCES_UNKNOWN:
			verifyResources(false);
			break;
		}
	}

	// Prevent the user from escaping the bootstrapping
	@Override
	public void onBackPressed() {
	}

	private void initializeUI() {
		setContentView(R.layout.bootstrap);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mStatusText = (TextView) findViewById(R.id.statusText);
	}

	public String getVerificationString() {
		return RESOURCE_VERSION_IDENTIFIER;
	}

	public String getVerificationFilename() {
		return getUnzippingDirectory() + "packageinfo.txt";
	}

	/**
	 * Called only after verification or extraction succeeds; a failed write is only printed, so
	 * the next launch may go through verification again.
	 */
	public void writeVerificationFile() {
		try {
			FileWriter fw = new FileWriter(getVerificationFilename());
			fw.write(getVerificationString());
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public ResourceState getResourceState() {
		try {
			InputStream fis = new FileInputStream(getVerificationFilename());
			InputStreamReader isr = new InputStreamReader(fis,
					Charset.forName("UTF-8"));
			BufferedReader br = new BufferedReader(isr);
			// Only the first line is compared; an empty file yields null, which fails the
			// comparison and gives RESOURCES_OUTDATED.
			String line = br.readLine();
			br.close();
			if (getVerificationString().equals(line)) {
				Log.i(LOG_TAG, "Verification file OK");
				return ResourceState.RESOURCES_OK;
			} else {
				Log.w(LOG_TAG, "Verification file content mismatch");
				return ResourceState.RESOURCES_OUTDATED;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.i(LOG_TAG, "Verification file not found");
			return ResourceState.RESOURCES_UNKNOWN;
		} catch (IOException e) {
			e.printStackTrace();
			Log.i(LOG_TAG, "Verification file not found");
			return ResourceState.RESOURCES_UNKNOWN;
		}
	}

	/**
	 * Both tasks append archive entry names straight onto this path, so the trailing slash is
	 * required.
	 */
	public String getUnzippingDirectory() {
		String sdcardBase = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		String packageName = getPackageName();
		return sdcardBase + "/Android/data/" + packageName + "/files/";
	}

	/**
	 * Each call opens a fresh stream over the bundled archive; verification consumes its stream,
	 * so extraction needs its own.
	 */
	private InputStream getDataStream() {
		return this.getResources().openRawResource(
				R.raw.data);
	}

	private void verifyResources(final boolean force_unzip) {
		Log.i(LOG_TAG, "Verifying resources");
		mStatusText.setText(R.string.text_verifying_resources);
		VerifyResourceTask task = new VerifyResourceTask() {
			@Override
			protected void onPostExecute(VerifyResourceTaskResult result) {
				super.onPostExecute(result);
				if (force_unzip) {
					Log.w(LOG_TAG, "Verification forcing unzip");
					// Clearing ok makes the outdated path extract even when every entry already
					// exists.
					result.ok = false;
				}
				if (result.ok) {
					verificationSuccessful();
				} else {
					// Extraction publishes one step per entry, so with the entry count as maximum
					// the bar fills at the last entry.
					mProgressBar.setMax(result.count);
					mProgressBar.setIndeterminate(false);
					verificationFailed();
				}
			}
		};

		VerifyResourceTaskParams params = new VerifyResourceTaskParams(
				getDataStream(), getUnzippingDirectory());
		task.execute(params);
	}

	private void unzipResources() {
		Log.i(LOG_TAG, "Unzipping resources");
		mStatusText.setText(R.string.text_extracting_resources);

		UnzipResourceTask task = new UnzipResourceTask() {
			@Override
			protected void onPostExecute(Boolean result) {
				if (result)
					unzippingSuccessful();
				else
					unzippingFailed();
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				mProgressBar.setProgress(values[0]);
			}
		};

		UnzipResourceTaskParams params = new UnzipResourceTaskParams(
				getDataStream(), getUnzippingDirectory());
		task.execute(params);
	}

	private void verificationSuccessful() {
		Log.i(LOG_TAG, "Verification successful");
		mStatusText.setText(R.string.text_starting);
		writeVerificationFile();
		startApp();
	}

	private void verificationFailed() {
		Log.w(LOG_TAG, "Verification failed");
		unzipResources();
	}

	private void unzippingSuccessful() {
		Log.i(LOG_TAG, "Unzipping successful");
		mStatusText.setText(R.string.text_starting);
		writeVerificationFile();
		startApp();
	}

	private void unzippingFailed() {
		Log.e(LOG_TAG, "Unzipping failed");
		// The marker is not rewritten here, and the dialog's button closes this screen without
		// starting the app.
		new AlertDialog.Builder(this)
				.setTitle(R.string.text_extraction_failed_title)
				.setMessage(R.string.text_extraction_failed_text)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						})
				.setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	private void startApp() {
		Log.i(LOG_TAG, "Starting application");
		Intent intent = new Intent(this, TenGineActivity.class);
		startActivity(intent);
		// Finishing keeps the bootstrap screen out of the back stack.
		finish();
	}
}
