// Stand-in for the app-distribution service SDK's update listener: what PgyUpdateManager
// reports to, and the download hand-off to the device.
package com.pgyersdk.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public abstract class UpdateManagerListener {
	public abstract void onNoUpdateAvailable();

	public abstract void onUpdateAvailable(String result);

	/** Hands the download address to the device. */
	public static void startDownloadTask(Activity activity, String downloadURL) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadURL)));
	}
}
