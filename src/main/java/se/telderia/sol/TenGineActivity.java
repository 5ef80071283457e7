/*
 * Hosts the app's native code in a NativeActivity, keeps the screen awake and ignores the back
 * button. openUrl hands an address to whichever app handles ACTION_VIEW.
 */
package se.telderia.sol;

import android.app.NativeActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

public class TenGineActivity extends NativeActivity {

	// ONCREATE
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	// Ignore the back button
	@Override
	public void onBackPressed() {
	}
	
	// Launch a website
	public void openUrl(String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// The new-task flag starts the viewer in its own task.
		browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(browserIntent);
	}
	
	// ONSTART
	@Override
	protected void onStart() {
		super.onStart();
	}
}
