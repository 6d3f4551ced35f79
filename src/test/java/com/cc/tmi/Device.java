package com.cc.tmi;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.time.Duration;

/**
 * The device the app runs on under Robolectric: its storage is a folder, and the game's package
 * is installed.
 */
public class Device {
	public static final String GAME = "com.kleientertainment.doNotStarvePocket";

	/** Mounts dir as the device's storage and installs the game's package. */
	public static void setUp(File dir) {
		dir.mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(dir.toPath());
		ShadowEnvironment.addExternalDir(dir.getPath());
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo game = new PackageInfo();
		game.packageName = GAME;
		pm.installPackage(game);
		ComponentName launcher = new ComponentName(GAME, GAME + ".Launcher");
		pm.addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(launcher, filter);
	}

	/** Where the app looks for the game's data pack. */
	public static File obbDir(File dir) {
		return new File(dir, "Android/obb/" + GAME);
	}

	/** Launches CartoonActivity as the launcher does, plays its splash and opens MainActivity. */
	public static MainActivity start() {
		CartoonActivity cartoon = Robolectric.buildActivity(CartoonActivity.class).setup().get();
		idle(2000);
		Intent next = shadowOf(cartoon).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		idle(500);
		return main;
	}

	/** Lets the UI thread run what is due within ms. */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
