/*
 * Robolectric tests for finding mods on storage and moving them into the app's "manage" folder.
 * Each test starts from a fresh temporary storage root and starts MainActivity through Device. It
 * then opens the search dialog from the options menu and drives its path label, reset label and
 * search button. Results are checked in three places: the files on disk, the "扫描路径" value in the
 * encrypted .setting file, and InstallActivity's static row list. The fields storage, manage and
 * main are set in setUp and shared by every helper, so each helper needs setUp to have run first.
 */
package com.cc.tmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cc.module.ModData;
import com.cc.module.WriteSetting;
import com.cc.utils.FileEncryptUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** Job 3: search mods. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * JUnit makes a new root for each test and deletes it afterwards, so files placed by one test
	 * never leak into another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * manage is the folder under the app's external files dir where found mods end up; every
	 * assertion on moved files looks there.
	 */
	private File storage, manage;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		storage = folder.getRoot();
		Device.setUp(storage);
		// The zip is placed before the activity starts, so launchScansByItself can show that
		// starting alone, with no click, moves it.
		Device.zip(new File(storage, "Download/launch.zip"), "launch/", "", "launch/modmain.lua", "--");
		main = Device.start();
		manage = new File(main.getExternalFilesDir(null), "manage");
	}

	/**
	 * Reads the setting file again on each call, so it reports what the app last saved rather than
	 * a value held in the test.
	 */
	private String scanPath() {
		return (String) WriteSetting.readSetting(main.getExternalFilesDir(null) + "/.setting", "UTF-8").get("扫描路径");
	}

	/** Opens 搜索MODS; its dialog. */
	private AlertDialog searchDialog() {
		shadowOf(main).clickMenuItem(R.id.menu_search_mod);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Matches rows by exact name; a folder mod is listed under its folder name, for example
	 * "folder_mod", not under its modmain.lua.
	 */
	private static boolean inList(String name) {
		for (ModData row : InstallActivity.getLData())
			if (row.getName().equals(name))
				return true;
		return false;
	}

	@Test
	public void launchScansByItself() {
		assertTrue(new File(manage, "launch.zip").exists());
		assertFalse(new File(storage, "Download/launch.zip").exists());
	}

	@Test
	public void searchMovesModZipsAssetZipsAndModFoldersIntoManage() throws Exception {
		// The toast's count of 3 is traced from this setup: zipmod.zip, assets.zip (nested in
		// deep/) and folder_mod are found. readme.txt is not a mod, the .hidden folder is not
		// searched, and launch.zip was already moved at start.
		Device.zip(new File(storage, "Download/zipmod.zip"), "zipmod/", "", "zipmod/modmain.lua", "--");
		Device.zip(new File(storage, "Download/deep/assets.zip"), "anim/", "", "anim/a.bin", "a");
		Device.modFolder(new File(storage, "Download"), "folder_mod");
		Device.write(new File(storage, "Download/readme.txt"), "stays");
		Device.zip(new File(storage, ".hidden/hidden.zip"), "modmain.lua", "--");
		AlertDialog dialog = searchDialog();
		// With no path chosen, the label shows the storage root with a trailing slash.
		assertEquals(storage + "/", ((TextView) shadowOf(dialog).getView().findViewById(R.id.search_path_path)).getText().toString());
		shadowOf(dialog).getView().findViewById(R.id.search_path_search).performClick();
		Device.waitForToast("搜索完成 本次共找到3个文件");
		for (String name : new String[] {"zipmod.zip", "assets.zip", "folder_mod/modmain.lua"})
			assertTrue(name, new File(manage, name).exists());
		// The mod folder is moved, not copied, so its source is gone afterwards.
		assertFalse(new File(storage, "Download/folder_mod").exists());
		assertTrue(new File(storage, "Download/readme.txt").exists());
		assertTrue(new File(storage, ".hidden/hidden.zip").exists());
		assertTrue(inList("zipmod.zip") && inList("assets.zip") && inList("folder_mod"));
	}

	@Test
	public void typedPathResetAndFileBrowserSetTheScanPathAndAFileIsImportedAlone() throws Exception {
		File one = Device.zip(new File(storage, "Download/one.zip"), "modmain.lua", "--");
		TextView path = shadowOf(searchDialog()).getView().findViewById(R.id.search_path_path);
		// A long click opens a text-entry dialog, and the typed path is saved exactly as typed,
		// without a trailing slash.
		path.performLongClick();
		AlertDialog typed = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(typed).getView()).setText(storage + "/Download");
		Device.click(typed, DialogInterface.BUTTON_POSITIVE);
		assertEquals(storage + "/Download", scanPath());
		AlertDialog reopened = searchDialog();
		assertEquals(storage + "/Download", ((TextView) shadowOf(reopened).getView().findViewById(R.id.search_path_path)).getText().toString());
		// the browser opens in the typed folder, though it lacks its trailing slash
		shadowOf(reopened).getView().findViewById(R.id.search_path_path).performClick();
		AlertDialog typedBrowser = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView typedList = shadowOf(typedBrowser).getView().findViewById(R.id.dir_listview);
		// Row 1 is the first entry after the list's top row; since launch.zip was moved out at
		// start, that entry is one.zip, and confirming saves its path.
		typedList.performItemClick(typedList.getAdapter().getView(1, null, typedList), 1, 1);
		Device.click(typedBrowser, DialogInterface.BUTTON_POSITIVE);
		assertEquals(one.getPath(), scanPath());
		((TextView) shadowOf(reopened).getView().findViewById(R.id.search_path_repath)).performClick();
		assertEquals(storage + "/", scanPath());

		AlertDialog search = searchDialog();
		shadowOf(search).getView().findViewById(R.id.search_path_path).performClick();
		AlertDialog browser = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = shadowOf(browser).getView().findViewById(R.id.dir_listview);
		// Download is found by name so the test does not depend on row order; the last row inside
		// it is one.zip.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((ModData) list.getAdapter().getItem(i)).getName().equals("Download"))
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		list.performItemClick(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list), 0, 0);
		Device.click(browser, DialogInterface.BUTTON_POSITIVE);
		assertEquals(one.getPath(), scanPath());
		assertEquals(one.getPath(), ((TextView) shadowOf(search).getView().findViewById(R.id.search_path_path)).getText().toString());

		// When the scan path is a single file, only that file is imported, and the result comes as
		// a dialog instead of the count toast.
		shadowOf(search).getView().findViewById(R.id.search_path_search).performClick();
		Device.waitForDialog("文件添加成功");
		assertTrue(new File(manage, "one.zip").exists());
		assertFalse(one.exists());
		assertTrue(inList("one.zip"));
	}

	@Test
	public void withoutAStoredScanPathTheDialogShowsTheStorageRoot() throws Exception {
		String setting = main.getExternalFilesDir(null) + "/.setting";
		// The setting file is kept encrypted, so it is decrypted to a .old copy, the scan-path
		// line is filtered out and written back, and the file is encrypted in place again for the
		// app to read.
		FileEncryptUtils.decrypt(setting, setting + ".old", 4);
		List<String> lines = Files.readAllLines(Paths.get(setting + ".old"));
		lines.removeIf(line -> line.startsWith("扫描路径="));
		Files.write(Paths.get(setting), lines);
		FileEncryptUtils.encrypt(setting, "timi");
		assertEquals(storage + "/", ((TextView) shadowOf(searchDialog()).getView().findViewById(R.id.search_path_path)).getText().toString());
	}

	@Test
	public void pauseStopsARunningSearch() throws Exception {
		File pipe = new File(storage, "Download/slow.zip");
		pipe.getParentFile().mkdirs();
		// A named pipe blocks whoever reads it until a writer opens it, so the search stalls on
		// slow.zip and is still running when the pause is clicked; this needs mkfifo on the host.
		assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
		shadowOf(searchDialog()).getView().findViewById(R.id.search_path_search).performClick();
		RoboMenu menu = new RoboMenu(main);
		// The menu is prepared again on each poll because item 133126 only appears once the search
		// has started.
		Device.waitFor("暂停搜索", () -> {
			main.onPrepareOptionsMenu(menu);
			return menu.findItem(133126) != null;
		});
		shadowOf(main).clickMenuItem(133126);
		assertTrue(Device.message(ShadowDialog.getLatestDialog()).startsWith("正在暂停"));
		// the scan's zip checks read the pipe: let them through
		Thread writer = new Thread(() -> {
			// Each open of the pipe for writing lets one blocked read through; the loop repeats
			// until an open throws.
			while (true)
				try (FileOutputStream unblock = new FileOutputStream(pipe)) {
				} catch (Exception e) {
					return;
				}
		});
		// As a daemon, the writer cannot keep the JVM alive if the loop never exits.
		writer.setDaemon(true);
		writer.start();
		Device.waitForToast("搜索完成");
		Device.waitFor("the pause dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
		// Once the search ends, item 133126 is gone and the search entry is back.
		main.onPrepareOptionsMenu(menu);
		assertNull(menu.findItem(133126));
		assertNotNull(menu.findItem(R.id.menu_search_mod));
	}
}
