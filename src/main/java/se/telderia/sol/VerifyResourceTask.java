/*
 * Counts the entries of the bundled archive on a background thread and checks whether each already
 * exists under the output directory. Only the first parameter set is read. The result starts as
 * ok, and any missing path or I/O error clears it.
 */
package se.telderia.sol;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class VerifyResourceTask extends
		AsyncTask<VerifyResourceTaskParams, Void, VerifyResourceTaskResult> {
	private final String LOG_TAG = "Verify";

	@Override
	protected VerifyResourceTaskResult doInBackground(
			VerifyResourceTaskParams... params) {
		VerifyResourceTaskResult result = new VerifyResourceTaskResult();
		Log.i(LOG_TAG, "Counting zip entries");
		ZipInputStream zis = null;
		try {
			String filename;
			zis = new ZipInputStream(new BufferedInputStream(params[0].is));
			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {
				// Counting continues past a missing file, so count is the full total that sizes
				// the extraction progress bar.
				result.count++;
				filename = ze.getName();
				String filepath = params[0].outputPath + filename;
				// Only existence is checked, not size or content.
				File file = new File(filepath);
				boolean exists = file.exists();
				if (!exists) {
					Log.e(LOG_TAG, filepath + " does not exist!");
					result.ok = false;
				}
				zis.closeEntry();
			}
			zis.close();
		} catch (IOException e) {
			e.printStackTrace();
			result.ok = false;
		} finally {
			if (zis != null) {
				try {
					zis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Log.i(LOG_TAG, "Done counting zip entries: " + Integer.toString(result.count)
				+ " total, OK is " + result.ok);
		return result;
	}
}
