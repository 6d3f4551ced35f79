// Stand-in for the app-distribution service SDK's update check. It reads the update answer,
// {"code":"0","data":{"versionCode":N,"downloadURL":...}}, from the address in the system
// property pgyer.update.url; with none set there is no update source.
package com.pgyersdk.update;

import android.app.Activity;

import com.pgyersdk.feedback.PgyFeedback;

import org.json.JSONObject;

public class PgyUpdateManager {

	public static void register(final Activity activity, String appId, final UpdateManagerListener listener) {
		final String url = System.getProperty("pgyer.update.url");
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean newer = false;
				String answer = null;
				try {
					if (url != null) {
						answer = PgyFeedback.request(url, null);
						int offered = new JSONObject(answer).getJSONObject("data").getInt("versionCode");
						int installed = activity.getPackageManager()
								.getPackageInfo(activity.getPackageName(), 0).versionCode;
						newer = offered > installed;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean update = newer;
				final String result = answer;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (update)
							listener.onUpdateAvailable(result);
						else
							listener.onNoUpdateAvailable();
					}
				});
			}
		}).start();
	}
}
