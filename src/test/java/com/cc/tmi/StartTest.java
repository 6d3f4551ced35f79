/*
 * Robolectric tests for the app's start and the main screen. Each test sets up a fresh storage
 * root, and some place a data pack with Device.pack before starting MainActivity through
 * Device.start. They then check the saved .setting values, the unpacked files under the external
 * files dir and the dialogs shown. Starting the activity several times in one test shows how a
 * later start treats the values and files an earlier start left behind.
 */
package com.cc.tmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toolbar;

import com.cc.module.WriteSetting;
import com.cc.utils.FileUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

/** Jobs 1 and 2: the start, and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File storage;

	@Before
	public void setUp() {
		storage = folder.getRoot();
		Device.setUp(storage);
	}

	@Test
	public void firstStartWritesSettingsUnpacksModsAndShowsTheUpdateLog() throws Exception {
		// The pack exists before the first start, so that start saves its path as 饥荒数据路径.
		File pack = Device.pack(storage, "mods/", "");
		MainActivity main = Device.start();
		File ext = main.getExternalFilesDir(null);
		Map<String, Object> setting = WriteSetting.readSetting(ext + "/.setting", "UTF-8");
		assertEquals(pack.getPath(), setting.get("饥荒数据路径"));
		assertEquals("1.0", setting.get("软件版本"));
		assertTrue(new File(ext, "manage/sample_mod/modmain.lua").exists());
		// The first start unpacks sample_mod into manage, which puts it at row 0 of the install
		// list.
		assertTrue(new File(ext, "scripts/dsmm.lua").exists());
		assertEquals("sample_mod", InstallActivity.getLData().get(0).getName());
		AlertDialog log = Device.waitForDialog("版本 1.0");
		assertEquals("更新日志", shadowOf(log).getTitle());
	}

	@Test
	public void laterStartLooksUpAStoredDataPathThatIsGone() throws Exception {
		MainActivity main = Device.start();
		// Without a pack, a dialog reports it and a marker text is saved in place of a path; the
		// next start searches again and saves the pack once it exists.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> Device.message(d).equals("未找到饥荒数据包!!!!")));
		String settings = main.getExternalFilesDir(null) + "/.setting";
		assertEquals("未找到饥荒数据包", WriteSetting.readSetting(settings, "UTF-8").get("饥荒数据路径"));
		File pack = Device.pack(storage, "mods/", "");
		Device.start();
		assertEquals(pack.getPath(), WriteSetting.readSetting(settings, "UTF-8").get("饥荒数据路径"));
	}

	@Test
	public void aNewVersionKeepsTheSettingsAndTheBuiltInModsCanBeReadAgain() throws Exception {
		MainActivity main = Device.start();
		String settings = main.getExternalFilesDir(null) + "/.setting";
		// Setting an older 软件版本 makes the next start act as an upgrade: it writes 1.0 and shows
		// the update log but keeps 扫描路径.
		WriteSetting.ModifySetting(settings, "软件版本", "0.9", "UTF-8");
		new File(storage, "Download").mkdir();
		WriteSetting.ModifySetting(settings, "扫描路径", storage + "/Download/", "UTF-8");
		Device.start();
		assertEquals("1.0", WriteSetting.readSetting(settings, "UTF-8").get("软件版本"));
		assertEquals(storage + "/Download/", WriteSetting.readSetting(settings, "UTF-8").get("扫描路径"));
		Device.waitForDialog("版本 1.0");
		File builtIn = new File(main.getExternalFilesDir(null), "manage/sample_mod");
		FileUtils.deleteDir(builtIn);
		// A start after the upgrade does not restore the deleted built-in mod. Only after 读取自带MOD
		// is set to "true" does a start unpack it again.
		Device.start();
		assertFalse(builtIn.exists());
		WriteSetting.ModifySetting(settings, "读取自带MOD", "true", "UTF-8");
		Device.start();
		assertTrue(builtIn.exists());
	}

	@Test
	public void tabsSwitchPagesAndBackOnceAsksAgain() {
		MainActivity main = Device.start();
		assertEquals("MOD管理器", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
		TextView install = main.findViewById(R.id.id_install_title);
		TextView delete = main.findViewById(R.id.id_delete_title);
		delete.performClick();
		assertEquals(1, main.pager.getCurrentItem());
		// The chosen tab title takes the tv_pre colour, and clicking the other tab puts it back to
		// tv_normal.
		assertEquals(main.getColor(R.color.tv_pre), delete.getCurrentTextColor());
		install.performClick();
		assertEquals(0, main.pager.getCurrentItem());
		assertEquals(main.getColor(R.color.tv_normal), delete.getCurrentTextColor());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Idling lets the toast queued by the back key show up before it is read.
		Device.idle(10);
		assertEquals("再点击一次退出", ShadowToast.getTextOfLatestToast());
	}
}
