/*
 * Splash screen that fades in an image and then, on a worker thread, prepares the settings file
 * and unpacks bundled resource packages before opening MainActivity. The animation's end starts
 * OpenMainThread, which calls run() and then posts OpenMainRunnable to the UI thread.
 * OpenMainRunnable passes updateText as the "update" extra and closes this screen. run() clears
 * leftover extracted folders, then creates, repairs or upgrades the settings through WriteSetting
 * and unpacks asset packages with readAssetsFile.
 */
package com.cc.tmi;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.cc.module.ShowNews;
import com.cc.module.WriteSetting;
import com.cc.utils.FileEncryptUtils;
import com.cc.utils.FileUtils;
import com.cc.utils.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;

public class CartoonActivity extends Activity implements Runnable {
	private ImageView welcomeImg = null;
	/**
	 * Stays empty unless run() reads update.txt, which happens on a first start or when the stored
	 * version differs.
	 */
	private String updateText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cartoon_main);
		welcomeImg = (ImageView) this.findViewById(R.id.welcome_image);
		/* 设置透明动画 */
		AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
		animation.setDuration(1000);
		welcomeImg.startAnimation(animation);
		// When it ends, run() does the file work off the UI thread. MainActivity opens after run()
		// finishes, so updateText is set before it is passed on.
		animation.setAnimationListener(new AnimationImpl());
	}

	private class AnimationImpl implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
			welcomeImg.setBackgroundResource(R.drawable.welcome);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			new OpenMainThread().start();
		}
	}

	/**
	 * Runs run() off the UI thread, then opens MainActivity on the UI thread.
	 */
	private class OpenMainThread extends Thread {
		@Override
		public void run() {
			// run() finishes on this worker thread before the UI post, so the file work stays off
			// the UI thread and MainActivity never opens while settings are still being written.
			CartoonActivity.this.run();
			runOnUiThread(new OpenMainRunnable());
		}
	}

	private class OpenMainRunnable implements Runnable {
		@Override
		public void run() {
			CartoonActivity.this.startActivity(new Intent(
					CartoonActivity.this, MainActivity.class).putExtra(
					"update", updateText));
			CartoonActivity.this.finish();
		}
	}

	public void readAssetsFile(String filename) {
		try {
			// Copies the asset into the external files directory in 8 KB chunks, then compares its
			// last four bytes with the tag. On a match it decrypts to ds.zip, unzips that into the
			// same directory and deletes both files. On a mismatch the copied file stays and a
			// warning is shown.
			String apkroot = getExternalFilesDir(null).getPath() + "/";
			InputStream is = this.getResources().getAssets().open(filename);
			FileOutputStream fos = new FileOutputStream((apkroot + filename));
			byte[] buf = new byte[8 * 1024];
			int len = 0;
			while ((len = is.read(buf)) > 0) {
				fos.write(buf, 0, len);
			}
			fos.close();
			is.close();
			String ver;
			if ((ver = FileEncryptUtils.readFileLastByte(apkroot + filename, 4)) != null
					&& ver.equals("timi")) {
				// 解密
				FileEncryptUtils.decrypt(apkroot + filename, apkroot
						+ "ds.zip", 4);
				new File(apkroot + filename).delete();
				ZipUtils.unZip((apkroot + "ds.zip"), apkroot);
				new File(apkroot + "ds.zip").delete();
			} else {
				ShowNews.ShowTip(CartoonActivity.this, "警告",
						"软件资源已被修改 请立即卸载");
			}
		} catch (Exception e) {
			ShowNews.ShowDiaInUiThread(CartoonActivity.this, "读取资源出错",
					e.getMessage());
		}
	}

	@Override
	public void run() {
		String filename = getExternalFilesDir(null).getPath() + "/.setting";
		try {
			/* 恢复饥荒原来的 卸载多余文件 */
			String filepath;
			filepath = getExternalFilesDir(null) + "/images";
			File file = new File(filepath);
			String filepath1 = getExternalFilesDir(null) + "/scripts";
			File file1 = new File(filepath1);
			String filepath2 = getExternalFilesDir(null) + "/DLC0001";
			File file2 = new File(filepath2);
			// Only the images folder's existence is tested; when it is present, scripts and
			// DLC0001 are deleted along with it.
			if (file.exists()) {
				FileUtils.deleteDir(file);
				FileUtils.deleteDir(file1);
				FileUtils.deleteDir(file2);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// A missing settings file means a first run: write the defaults, unpack the MOD
			// package and load the update text.
			if (new File(filename).exists() == false) {
				WriteSetting.writeSetting(filename, CartoonActivity.this);
				readAssetsFile("MODS.so_what");
				updateText = FileUtils.readFile(getResources().getAssets()
						.open("update.txt"));
			} else {
				Map<String, Object> map = WriteSetting.readSetting(filename,
						"UTF-8");
				if (map.get("pass") != null) {
					if (map.get("pass").equals("null")) {
					}
				}
				// If the stored data path no longer exists, it is rescanned and written back; the
				// new value may be the not-found message text.
				if (map.get("饥荒数据路径") != null) {
					String ds_obb = map.get("饥荒数据路径").toString();
					/* 更新数据路径 */
					if (new File(ds_obb).exists() == false) {
						WriteSetting.ModifySetting(filename, "饥荒数据路径",
								WriteSetting.getDontStarveObbPath(CartoonActivity.this),
								"UTF-8");
					}
				}
				// Same version: the MOD package is unpacked only when the bundled-MOD setting is
				// "true". Other version: if a code entry exists, the settings are kept, the update
				// text is loaded and the new version is stored; otherwise the defaults are
				// rebuilt. A missing version key also rebuilds the defaults.
				if (map.get("软件版本") != null) {
					if (map.get("软件版本").equals(getString(R.string.version))) {
						if (map.get("读取自带MOD") != null) {
							if (map.get("读取自带MOD").equals("true")) {
								readAssetsFile("MODS.so_what");
							}
						}
					} else if (map.get("软件版本")
							.equals(getString(R.string.version)) == false) {
						if (map.get("code") != null) {
							updateText = FileUtils
									.readFile(getResources().getAssets()
											.open("update.txt"));
							WriteSetting.ModifySetting(filename, "软件版本",
									getString(R.string.version), "UTF-8");
						} else {
							WriteSetting.writeSetting(filename,
									CartoonActivity.this);
							readAssetsFile("MODS.so_what");
						}
					}
				} else {
					WriteSetting.writeSetting(filename, CartoonActivity.this);
					readAssetsFile("MODS.so_what");
				}
			}
			/* 每次启动都读取资源包 */
			readAssetsFile("DSMM.so_what");
		} catch (Exception e) {
			// A failure anywhere in the settings or DSMM steps is reported through ShowNews with
			// the exception message.
			ShowNews.ShowToaInUiThread(CartoonActivity.this, e.getMessage());
		}
	}
}
