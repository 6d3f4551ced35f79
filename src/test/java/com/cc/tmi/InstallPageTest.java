/*
 * Drives MainActivity's install page end to end. Each test mounts a fresh temporary folder as
 * storage, lays down a game data pack that already holds one installed mod, and starts the app. It
 * then drops folders, zips, encrypted zips and asset zips into the app's manage folder and checks
 * row states, the pack's entries and modsettings, dialogs, the news line and files on disk. The
 * helpers refresh the list, find rows by name and build row views through the page's shared
 * adapter, so clicks reach the same listeners as on screen. Scans, installs, deletes and unpacking
 * run on the app's own threads, so each such step is followed by a Device wait before anything is
 * asserted.
 */
package com.cc.tmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cc.module.ModData;
import com.cc.module.WriteSetting;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Jobs 4 to 9: the install page's list, install, delete, rename, mod info and news view. */
@RunWith(RobolectricTestRunner.class)
public class InstallPageTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File storage, manage, pack;
	private MainActivity main;
	private InstallActivity page;

	@Before
	public void setUp() throws Exception {
		storage = folder.getRoot();
		Device.setUp(storage);
		// The pack lists old_mod in modsettings and holds its folder. A manage entry named
		// old_mod, or a zip whose only folder is old_mod, therefore shows as installed.
		// images/ui.tex is there to prove that an install keeps entries outside mods/.
		pack = Device.pack(storage, "mods/", "", "mods/old_mod/", "", "mods/old_mod/modmain.lua", "--",
				"mods/modsettings.lua", "Add(\"old_mod\")", "images/ui.tex", "ui");
		main = Device.start();
		// The install page is the activity MainActivity's manager holds under this key; its row
		// list and adapter are reached through static getters.
		page = (InstallActivity) main.manager.getActivity("InstallActivity");
		// manage, under the app's external files dir, is the folder the list is built from:
		// whatever is placed there before a refresh becomes a row.
		manage = new File(main.getExternalFilesDir(null), "manage");
	}

	/** Pulls the list down and waits for it to hold the named row. */
	private void refresh(String name) {
		page.onRefresh();
		// onRefresh starts the rescan off the UI thread. Seeing the named row means the new list
		// is in place, and settle then lets the scan's threads end, so later asserts see a list
		// that has stopped changing.
		Device.waitFor("row " + name, () -> row(name) != null);
		Device.settle();
	}

	private ModData row(String name) {
		// Walks a copy of the shared list, so the app's threads replacing rows during the loop
		// cannot disturb the iteration.
		for (ModData row : new ArrayList<>(InstallActivity.getLData()))
			if (row.getName().equals(name))
				return row;
		// null means no row has that name; the delete test relies on this to show that a row is
		// gone.
		return null;
	}

	private View rowView(String name) {
		ListView list = page.findViewById(R.id.install_mods_ListView);
		// A fresh view is built for the row's current position, so its listeners act on the
		// current row. A missing name gives indexOf -1, so callers must pass a name that is
		// listed.
		return InstallActivity.getAdapter().getView(InstallActivity.getLData().indexOf(row(name)), null, list);
	}

	private void check(String... names) {
		// Each click toggles that row's check flag, so naming a row twice leaves it as it was.
		for (String name : names)
			rowView(name).findViewById(R.id.mods_list_item_ChechBox).performClick();
	}

	private void setting(String key, String value) {
		// Writes the key straight into the app's .setting file; it takes effect for actions
		// started afterwards.
		WriteSetting.ModifySetting(main.getExternalFilesDir(null) + "/.setting", key, value, "UTF-8");
	}

	@Test
	public void listGivesEachEntryItsStateDeletesOtherFilesAndUnpacksAnSZip() throws Exception {
		// folder_mod and old are not in the pack, so they are plain mods. old only shares a prefix
		// with old_mod, and the match must be on the whole name.
		Device.modFolder(manage, "folder_mod");
		Device.modFolder(manage, "old_mod");
		Device.modFolder(manage, "old");
		// root.zip has modmain.lua at its root and is a mod. inner.zip's only folder is old_mod,
		// so it counts as installed. enc.zip is in the timi format, and assets.zip holds an anim
		// folder, which makes it an asset file.
		Device.zip(new File(manage, "root.zip"), "modmain.lua", "--");
		Device.zip(new File(manage, "inner.zip"), "old_mod/", "", "old_mod/modmain.lua", "--");
		Device.encryptedZip(new File(manage, "enc.zip"), "enc_mod/", "", "enc_mod/modmain.lua", "--");
		Device.zip(new File(manage, "assets.zip"), "anim/", "", "anim/a.bin", "a");
		Device.write(new File(manage, "notes.txt"), "not a mod");
		// Ant's zip writer stores the entry name in GBK. The S at the start of the zip's name
		// makes the scan unpack it: the zip is deleted and its folder 中文模组 turns up as a mod.
		org.apache.tools.zip.ZipOutputStream gbk = new org.apache.tools.zip.ZipOutputStream(
				new FileOutputStream(new File(manage, "S模组.zip")));
		gbk.setEncoding("GBK");
		gbk.putNextEntry(new org.apache.tools.zip.ZipEntry("中文模组/modmain.lua"));
		gbk.write("--".getBytes());
		gbk.closeEntry();
		gbk.close();
		// enc.zip showing up means the rescan has filled the list.
		refresh("enc.zip");
		assertEquals("MOD", row("folder_mod").getState());
		assertEquals("已安装", row("old_mod").getState());
		assertEquals("MOD", row("old").getState());
		assertEquals("MOD", row("root.zip").getState());
		assertEquals("已安装", row("inner.zip").getState());
		// The encrypted zip is given its own state label, different from both MOD and 已安装.
		assertEquals("T\u54aa", row("enc.zip").getState());
		assertEquals("修改文件", row("assets.zip").getState());
		// notes.txt is neither a folder nor a zip, so the scan deletes it from manage.
		assertFalse(new File(manage, "notes.txt").exists());
		// The GBK zip is only gone once the unpack dialog appears, and its folder only shows after
		// a second refresh.
		Device.waitForDialog("MOD已解压处理");
		assertFalse(new File(manage, "S模组.zip").exists());
		refresh("中文模组");
		assertEquals("MOD", row("中文模组").getState());
	}

	@Test
	public void rowClicksBoxesAndSelectAllChangeTheChecks() throws Exception {
		Device.modFolder(manage, "folder_mod");
		refresh("folder_mod");
		ListView list = page.findViewById(R.id.install_mods_ListView);
		int folderMod = InstallActivity.getLData().indexOf(row("folder_mod"));
		// Clicking the row itself checks it, and clicking its checkbox after that unchecks it
		// again.
		list.performItemClick(rowView("folder_mod"), folderMod, folderMod);
		assertTrue(row("folder_mod").getCheck());
		check("folder_mod");
		assertFalse(row("folder_mod").getCheck());
		// sample_mod is listed without this test creating it. After it is checked, select all
		// leaves folder_mod checked and sample_mod unchecked, so the box flips each row's flag
		// instead of setting them all; a second click flips folder_mod back.
		check("sample_mod");
		CheckBox all = page.findViewById(R.id.install_mods_CheckBox);
		all.performClick();
		assertTrue(row("folder_mod").getCheck());
		assertFalse(row("sample_mod").getCheck());
		all.performClick();
		assertFalse(row("folder_mod").getCheck());
	}

	@Test
	public void installPutsTheCheckedModsIntoTheDataPack() throws Exception {
		Device.modFolder(manage, "new_folder");
		Device.modFolder(manage, "old");
		Device.zip(new File(manage, "inner.zip"), "zipped/", "", "zipped/modmain.lua", "--");
		Device.encryptedZip(new File(manage, "enc.zip"), "enc_mod/", "", "enc_mod/modmain.lua", "--",
				"enc_mod/anim/", "", "enc_mod/anim/a.bin", "a");
		Device.zip(new File(manage, "assets.zip"), "anim/", "", "anim/b.bin", "b");
		refresh("assets.zip");
		// Five kinds are checked at once: a new folder, a folder not in the pack, a zipped folder,
		// an encrypted zip and an asset zip.
		check("new_folder", "old", "inner.zip", "enc.zip", "assets.zip");
		page.findViewById(R.id.install_mods_Install).performClick();
		// The second click lands while the first install is still running; it is refused with a
		// busy dialog, checked right away.
		page.findViewById(R.id.install_mods_Install).performClick();
		assertTrue(Device.message(ShadowDialog.getLatestDialog()).contains("正在安装MOD 请稍候再试"));
		Device.waitForDialog("安装完成");
		String news = ((TextView) page.findViewById(R.id.install_mods_News)).getText().toString();
		// In normal mode assets.zip is skipped and the news line says why. The other checked rows
		// still install.
		assertTrue(news, news.contains("assets.zip是修改文件 普通安装模式不支持安装修改文件"));
		assertTrue(news, news.contains("安装完成"));
		List<String> entries = Device.entries(pack);
		// Old entries stay, each mod goes in under mods/ named by its folder, enc_mod's anim/a.bin
		// lands at the pack root, and dsmm.lua is added under both scripts/ and DLC0001/.
		for (String entry : new String[] {"mods/old_mod/modmain.lua", "mods/old/modmain.lua", "images/ui.tex", "mods/new_folder/modmain.lua",
				"mods/zipped/modmain.lua", "mods/enc_mod/modmain.lua", "anim/a.bin", "scripts/dsmm.lua", "DLC0001/dsmm.lua"})
			assertTrue(entry + " in " + entries, entries.contains(entry));
		// b.bin would only come from the skipped asset zip, so it must be missing.
		assertFalse(entries.contains("anim/b.bin"));
		String modsettings = Device.read(pack, "mods/modsettings.lua");
		// modsettings keeps old_mod and gains an Add line for each mod, named by its folder
		// (zipped, enc_mod) and not by the zip.
		for (String mod : new String[] {"old_mod", "new_folder", "zipped", "enc_mod"})
			assertTrue(modsettings, modsettings.contains("Add(\"" + mod + "\")"));
		assertEquals("已安装", row("new_folder").getState());
		assertEquals("已安装", row("inner.zip").getState());
		// The uninstall page's list is rebuilt from the pack after an install, so it names the
		// same folders.
		List<String> uninstallPage = new ArrayList<>();
		for (ModData row : DeleteActivity.getLData())
			uninstallPage.add(row.getName());
		assertTrue(uninstallPage.toString(), uninstallPage.containsAll(List.of("old_mod", "new_folder", "zipped", "enc_mod")));
		check("sample_mod");
		page.findViewById(R.id.install_mods_Install).performClick();
		// A second install rewrites the pack. Device.read returns text ending in a newline, so the
		// one-byte entry a reads as a\n, which shows the earlier anim/a.bin survived.
		Device.waitFor("second install", () -> "已安装".equals(row("sample_mod").getState()));
		assertEquals("a\n", Device.read(pack, "anim/a.bin"));
	}

	@Test
	public void advancedModeInstallsAssetFilesAfterABackupAndStartsTheGame() throws Exception {
		// The pack's bytes before the install, to compare with the backup afterwards.
		byte[] old = java.nio.file.Files.readAllBytes(pack.toPath());
		// Advanced mode lets asset zips into the pack, backing up copies the pack to dvobb.bak
		// before any change, and auto-start launches the game once the install is done.
		setting("高级安装模式", "true");
		setting("备份数据包", "true");
		setting("自动启动饥荒", "true");
		Device.zip(new File(manage, "assets.zip"), "anim/", "", "anim/b.bin", "b");
		refresh("assets.zip");
		check("assets.zip");
		page.findViewById(R.id.install_mods_Install).performClick();
		Device.waitForDialog("安装完成");
		assertTrue(Device.entries(pack).contains("anim/b.bin"));
		assertTrue(java.util.Arrays.equals(old,
				java.nio.file.Files.readAllBytes(new File(main.getExternalFilesDir(null), "dvobb.bak").toPath())));
		Intent game = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The launch intent may name the game by package or by component, so either one is
		// compared with the game's package.
		assertEquals(Device.GAME, game.getPackage() != null ? game.getPackage() : game.getComponent().getPackageName());
	}

	@Test
	public void installWithNothingCheckedOrNoDataPackSaysSo() throws Exception {
		// sample_mod is still unchecked here, so nothing is checked and the install stops with a
		// dialog.
		page.findViewById(R.id.install_mods_Install).performClick();
		Device.waitForDialog("没有需要安装的MOD哦~");
		// The data path now points at a file that does not exist. The next install reports the
		// missing pack in the news line, not in a dialog.
		setting("饥荒数据路径", storage + "/gone.obb");
		check("sample_mod");
		page.findViewById(R.id.install_mods_Install).performClick();
		TextView news = page.findViewById(R.id.install_mods_News);
		Device.waitFor("news", () -> news.getText().toString().contains("未找到饥荒数据包 请检查路径"));
	}

	@Test
	public void deleteRemovesTheCheckedEntriesAfterConfirming() throws Exception {
		Device.modFolder(manage, "folder_mod");
		Device.zip(new File(manage, "root.zip"), "modmain.lua", "--");
		refresh("root.zip");
		check("folder_mod", "root.zip");
		page.findViewById(R.id.install_mods_Delete).performClick();
		// The confirmation message states how many rows are checked, here 2.
		AlertDialog confirm = Device.waitForDialog("这2个文件吗");
		Device.click(confirm, DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(manage, "folder_mod").exists());
		assertFalse(new File(manage, "root.zip").exists());
		assertEquals(null, row("folder_mod"));
		// Of the three rows only one remains.
		assertEquals(1, InstallActivity.getLData().size());
	}

	@Test
	public void longPressOnANameRenamesTheFileAndTheRow() throws Exception {
		TextView name = rowView("sample_mod").findViewById(R.id.mods_list_item_Name);
		// A long press on the name opens a rename dialog whose view is an EditText. Confirming
		// renames the folder in manage, the label and the row.
		name.performLongClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("重命名为:", shadowOf(dialog).getTitle());
		((EditText) shadowOf(dialog).getView()).setText("renamed_mod");
		Device.click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("renamed_mod", name.getText().toString());
		assertTrue(new File(manage, "renamed_mod/modmain.lua").exists());
		// The row's path follows the new name, so later actions on this row reach the renamed
		// folder.
		assertEquals(manage + "/renamed_mod", row("renamed_mod").getPath());
	}

	/** Clicks the row's name and opens the mod info screen it asks for. */
	private ModInfoActivity info(String name) {
		rowView(name).findViewById(R.id.mods_list_item_Name).performClick();
		// Clicking the name only records an intent for ModInfoActivity. Robolectric does not
		// launch it, so the test builds the activity from that intent.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(ModInfoActivity.class, intent).setup().get();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void modInfoShowsFoldersZipsAndEncryptedMods() throws Exception {
		File mod = Device.modFolder(manage, "folder_mod");
		Device.write(new File(mod, "timi/message.txt"), "folder message");
		// A real PNG copied as timi/mod_1.png gives the folder mod an image for the info screen.
		java.nio.file.Files.copy(new File("src/main/res/mipmap/image_damage.png").toPath(), new File(mod, "timi/mod_1.png").toPath());
		String modinfo = "name = \"Zipped\"\nauthor = \"someone\"\n";
		Device.zip(new File(manage, "root.zip"), "modmain.lua", "--", "modinfo.lua", modinfo, "timi/message.txt", "root message");
		Device.zip(new File(manage, "inner.zip"), "inner/", "", "inner/modmain.lua", "--", "inner/modinfo.lua", modinfo,
				"inner/timi/message.txt", "inner message");
		Device.encryptedZip(new File(manage, "enc.zip"), "enc_mod/", "", "enc_mod/modmain.lua", "--",
				"enc_mod/modinfo.lua", modinfo, "enc_mod/timi/", "", "enc_mod/timi/message.txt", "enc message");
		Device.zip(new File(manage, "assets.zip"), "anim/", "", "anim/b.bin", "b");
		refresh("assets.zip");
		// Each case holds the row name, text the title must contain and the message text;
		// inner.zip is checked through its author line instead of its name.
		String[][] cases = {{"folder_mod", "MOD名称: folder_mod", "folder message"},
				{"root.zip", "MOD名称: Zipped", "root message"}, {"inner.zip", "MOD移植者: someone", "inner message"},
				{"enc.zip", "MOD名称: Zipped", "enc message"}};
		for (String[] c : cases) {
			ModInfoActivity info = info(c[0]);
			String title = ((TextView) info.findViewById(R.id.mod_info_title)).getText().toString();
			assertTrue(c[0] + ": " + title, title.contains(c[1]));
			// The message is read as text with a line ending, hence the added newline.
			assertEquals(c[2] + "\n", ((TextView) info.findViewById(R.id.mod_info_message)).getText().toString());
			// For each of the four mods, with or without an image, the point group ends up with
			// five children.
			assertEquals(5, ((android.widget.LinearLayout) info.findViewById(R.id.mod_info_point_group)).getChildCount());
		}
		// The size label is the zip's length in bytes followed by B.
		assertEquals(new File(manage, "root.zip").length() + "B",
				((TextView) info("root.zip").findViewById(R.id.mod_info_size)).getText().toString());
		// An asset zip opens no info screen; a dialog says it has no description to show.
		rowView("assets.zip").findViewById(R.id.mods_list_item_Name).performClick();
		Device.waitForDialog("修改文件不支持显示文件说明");
		// an encrypted mod without its folder cannot be read: the loading dialog closes
		Device.encryptedZip(new File(manage, "enc_root.zip"), "modmain.lua", "--");
		refresh("enc_root.zip");
		rowView("enc_root.zip").findViewById(R.id.mods_list_item_Name).performClick();
		Device.waitForDialog("读取T咪出错");
		// adRef is the page's static loading dialog; after the read error it must not be left
		// showing.
		assertFalse(InstallActivity.adRef.isShowing());
	}

	@Test
	public void newsViewShowsHidesAndClears() {
		TextView history = page.findViewById(R.id.install_mods_History);
		TextView news = page.findViewById(R.id.install_mods_News);
		news.setText("line");
		// Clicking history shows the news view and swaps its label, clicking the news clears its
		// text, and clicking history again hides the news view.
		history.performClick();
		assertEquals(View.VISIBLE, news.getVisibility());
		assertEquals("隐藏", history.getText().toString());
		news.performClick();
		assertEquals("", news.getText().toString());
		history.performClick();
		assertEquals(View.INVISIBLE, news.getVisibility());
		assertEquals("信息", history.getText().toString());
	}
}
