/*
 * Opens each options-menu dialog of a started MainActivity and checks its effect. Restore fails
 * with a dialog while no backup exists; once the data path setting names a pack, it copies
 * dvobb.bak from the app's files dir over that pack. The two get-mods buttons fire VIEW intents
 * for fixed pages, and two further items show the update log and the about text.
 */
package com.cc.tmi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.cc.module.WriteSetting;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Jobs 14 to 17: restore, get more mods, update log, about. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File storage;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		storage = folder.getRoot();
		Device.setUp(storage);
		main = Device.start();
	}

	/**
	 * clickMenuItem runs the activity's menu handler; the dialog it opens is then the latest one.
	 */
	private AlertDialog menu(int id) {
		shadowOf(main).clickMenuItem(id);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void restoreCopiesTheBackupOverTheDataPath() throws Exception {
		AlertDialog confirm = menu(R.id.menu_back_obb);
		Device.click(confirm, DialogInterface.BUTTON_POSITIVE);
		// No dvobb.bak exists yet, so this first restore fails with a dialog.
		Device.waitForDialog("未找到备份的数据包");
		File pack = Device.pack(storage, "mods/", "");
		// The data path setting is pointed at this pack, so the restore overwrites it and not some
		// other path.
		WriteSetting.ModifySetting(main.getExternalFilesDir(null) + "/.setting", "饥荒数据路径", pack.getPath(), "UTF-8");
		File backup = Device.zip(new File(main.getExternalFilesDir(null), "dvobb.bak"), "mods/", "", "mods/kept/", "");
		Device.click(menu(R.id.menu_back_obb), DialogInterface.BUTTON_POSITIVE);
		Device.waitForDialog("数据包还原成功");
		// The pack must match the backup byte for byte.
		assertArrayEquals(Files.readAllBytes(backup.toPath()), Files.readAllBytes(pack.toPath()));
	}

	@Test
	public void getMoreModsButtonsOpenTheirPages() {
		AlertDialog dialog = menu(R.id.menu_getmods);
		String[] pages = {"https://chat-group.example/join", "http://forum.example/p/1000000000"};
		int[] buttons = {R.id.getmodsQun, R.id.getmodsPan};
		for (int i = 0; i < 2; i++) {
			// Each button in the dialog's view starts a VIEW intent, read back from the
			// application.
			shadowOf(dialog).getView().findViewById(buttons[i]).performClick();
			Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(pages[i], view.getDataString());
		}
	}

	@Test
	public void updateLogAndAboutShowTheirTexts() {
		// The update-log item is clicked by the literal id 155, and its dialog is found by its
		// text.
		menu(155);
		AlertDialog log = Device.waitForDialog("版本 1.0");
		assertEquals("更新日志", shadowOf(log).getTitle());
		AlertDialog about = menu(R.id.menu_version);
		assertEquals("当前版本:1.0 author: Alex Example", shadowOf(about).getMessage());
	}
}
