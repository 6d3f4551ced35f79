// Stand-in for the app-distribution service SDK's feedback dialog. The text is posted to the
// address in the system property pgyer.feedback.url.
package com.pgyersdk.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PgyFeedback {
	private static final PgyFeedback instance = new PgyFeedback();

	public static PgyFeedback getInstance() {
		return instance;
	}

	public void showDialog(final Activity activity) {
		final EditText text = new EditText(activity);
		new AlertDialog.Builder(activity)
				.setTitle("意见反馈")
				.setView(text)
				.setPositiveButton("发送", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						send(activity, text.getText().toString());
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	private static void send(final Activity activity, final String text) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean sent = false;
				try {
					request(System.getProperty("pgyer.feedback.url"), text);
					sent = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String message = sent ? "反馈已发送" : "反馈发送失败";
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}

	/** GETs the address, or POSTs body to it when given; the answer's text. */
	public static String request(String address, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		if (body != null) {
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		if (connection.getResponseCode() >= 400)
			throw new Exception("HTTP " + connection.getResponseCode());
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;)
			answer.write(buffer, 0, n);
		in.close();
		return answer.toString("UTF-8");
	}
}
