package com.cc.tmi;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.app.AlertDialog;
import android.app.Dialog;

import com.cc.utils.FileEncryptUtils;
import com.cc.utils.FileUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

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
		settle();
		CartoonActivity cartoon = Robolectric.buildActivity(CartoonActivity.class).setup().get();
		idle(2000);
		// the splash's worker opens MainActivity once the asset packs are unpacked
		waitFor("MainActivity", () -> shadowOf(cartoon).peekNextStartedActivity() != null);
		Intent next = shadowOf(cartoon).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		idle(500);
		// 自动搜索MODS is on by default: let the launch's scan end first
		waitForToast("搜索完成");
		return main;
	}

	/** Runs the UI thread, the app's threads going on meanwhile, until done holds. */
	public static void waitFor(String what, BooleanSupplier done) {
		for (int i = 0; i < 400; i++) {
			idle(50);
			if (done.getAsBoolean())
				return;
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("waited in vain for " + what);
	}

	/** Waits until the app's own threads (scan, install, uninstall, list refresh) have ended. */
	public static void settle() {
		waitFor("the app's threads to end", () -> Thread.getAllStackTraces().entrySet().stream().noneMatch(thread ->
				thread.getKey() != Thread.currentThread() && (thread.getKey().getClass().getName().startsWith("com.cc.")
						|| Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().startsWith("com.cc.")
								&& !frame.getClassName().contains("Test")))));
	}

	public static void waitForToast(String text) {
		waitFor("toast " + text, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(text));
		settle();
	}

	/** Waits for a showing dialog whose message contains text, then for the app's threads; that dialog. */
	public static AlertDialog waitForDialog(String text) {
		waitFor("dialog " + text, () -> message(ShadowDialog.getLatestDialog()).contains(text));
		settle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Clicks the dialog's button and lets its listener run. */
	public static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle(10);
	}

	/** The message of a showing AlertDialog, else "". */
	public static String message(Dialog dialog) {
		return dialog instanceof AlertDialog && dialog.isShowing()
				? String.valueOf(shadowOf((AlertDialog) dialog).getMessage()) : "";
	}

	/** A zip of the given entries: name, content, name, content...; a name ending in / is a folder. */
	public static File zip(File file, String... entries) throws Exception {
		file.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		for (int i = 0; i < entries.length; i += 2) {
			out.putNextEntry(new ZipEntry(entries[i]));
			out.write(entries[i + 1].getBytes("UTF-8"));
			out.closeEntry();
		}
		out.close();
		return file;
	}

	/** The same zip in the "timi" format: an encrypted mod. */
	public static File encryptedZip(File file, String... entries) throws Exception {
		FileEncryptUtils.encrypt(zip(file, entries).getPath(), "timi");
		return file;
	}

	/** The game's data pack on the device in dir. */
	public static File pack(File dir, String... entries) throws Exception {
		return zip(new File(obbDir(dir), "main.1." + GAME + ".obb"), entries);
	}

	/** A mod folder: modmain.lua and a modinfo.lua naming it. */
	public static File modFolder(File dir, String name) throws Exception {
		new File(dir, name).mkdirs();
		write(new File(dir, name + "/modmain.lua"), "-- " + name);
		write(new File(dir, name + "/modinfo.lua"), "name = \"" + name + "\"");
		return new File(dir, name);
	}

	/** The names of a zip's entries. */
	public static List<String> entries(File zip) throws Exception {
		List<String> names = new ArrayList<>();
		try (ZipFile file = new ZipFile(zip)) {
			for (ZipEntry entry : Collections.list(file.entries()))
				names.add(entry.getName());
		}
		return names;
	}

	/** One entry of a zip, as text. */
	public static String read(File zip, String entry) throws Exception {
		try (ZipFile file = new ZipFile(zip)) {
			return FileUtils.readFile(file.getInputStream(file.getEntry(entry)));
		}
	}

	public static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	/** Lets the UI thread run what is due within ms. */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
