/*
 * Extracts the bundled archive into the output directory on a background thread, publishing the
 * running entry number as progress. It returns false on cancellation or any I/O error.
 * doInBackground handles each parameter set in turn and stops at the first failure.
 */
package se.telderia.sol;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipResourceTask extends AsyncTask<UnzipResourceTaskParams, Integer, Boolean>
{
	private final String LOG_TAG = "Unzip";

	@Override
	protected Boolean doInBackground(UnzipResourceTaskParams... params)
	{
		for (UnzipResourceTaskParams p : params) {
			Log.e(LOG_TAG, "Now unzipping to " + p.outputPath);
			boolean result = unpackZip(p.is, p.outputPath);
			if (result == false) return false;
		}
		return true;
	}

	private boolean unpackZip(InputStream is, String outputPath)
	{
		ZipInputStream zis = null;
		try
		{
			String filename;
			zis = new ZipInputStream(new BufferedInputStream(is));
			ZipEntry ze;
			int currentFileCount = 0;
			byte[] buffer = new byte[1024];
			int count;

			while ((ze = zis.getNextEntry()) != null)
			{
				if (isCancelled()) return false;
				
				filename = ze.getName();
				// Directory entries are counted too, matching VerifyResourceTask's total, so the
				// last entry publishes the progress maximum.
				currentFileCount++;
				publishProgress(currentFileCount);
				Log.i(LOG_TAG, "Extracting " + Integer.toString(currentFileCount) + ": " + filename);

				// Need to create directories if not exists, or
				// it will generate an Exception...
				if (ze.isDirectory())
				{
					File dir = new File(outputPath + filename);
					dir.mkdirs();
					continue;
				}

				// A file entry whose folder was not created by an earlier directory entry makes
				// this throw, and the extraction returns false.
				FileOutputStream fout = new FileOutputStream(outputPath + filename);
				try
				{
					// read returns -1 at the end of the current entry, not of the archive.
					while ((count = zis.read(buffer)) != -1)
					{
						fout.write(buffer, 0, count);
					}
				} finally
				{
					fout.close();
				}
				zis.closeEntry();
			}

			zis.close();
		} catch (IOException e)
		{
			e.printStackTrace();
			return false;
		} finally
		{
			// Also closes the archive stream on cancel or failure.
			if (zis != null)
			{
				try
				{
					zis.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return true;
	}
}
