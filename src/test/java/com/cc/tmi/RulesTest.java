/*
 * Checks the helpers the pages rely on, each test on a fresh temporary storage with a bare
 * Activity as context. It covers how VerificationMod classifies folders and zips, what ZipUtils
 * lists from a pack or a mod zip, and the round trip of the timi-format settings file. It also
 * covers how modinfo fields become the info text, uninstalling from a pack, and FileBrowser's
 * sorting and upward navigation.
 */
package com.cc.tmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.cc.module.DeleteMods;
import com.cc.module.ModData;
import com.cc.module.VerificationMod;
import com.cc.module.WriteSetting;
import com.cc.utils.FileBrowser;
import com.cc.utils.FileEncryptUtils;
import com.cc.utils.FileUtils;
import com.cc.utils.ZipUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File dir;
	private Activity activity;

	@Before
	public void setUp() {
		dir = folder.getRoot();
		Device.setUp(dir);
		// A bare Activity is enough context for the helpers that need one, such as writeSetting
		// and the file browser.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private String zip(String name, String... entries) throws Exception {
		return Device.zip(new File(dir, name), entries).getPath();
	}

	@Test
	public void verificationTellsModsAssetFilesAndUnreadableZipsApart() throws Exception {
		assertTrue(VerificationMod.DirIsMod(Device.modFolder(dir, "mod").getPath()));
		Device.write(new File(dir, "deep/inner/modmain.lua"), "--");
		// A folder whose modmain.lua is only in a subfolder is not a mod itself.
		assertFalse(VerificationMod.DirIsMod(dir + "/deep"));
		// ZipIsMod gives 1 for modmain.lua at the root, other folders beside it allowed, and 2 for
		// one top folder holding it. It gives 0 when that folder has sibling folders or the file
		// is not a zip.
		assertEquals(1, VerificationMod.ZipIsMod(zip("root.zip", "modmain.lua", "--", "a/", "", "b/", "")));
		assertEquals(2, VerificationMod.ZipIsMod(zip("inner.zip", "m/", "", "m/modmain.lua", "--")));
		assertEquals(0, VerificationMod.ZipIsMod(zip("two.zip", "a/", "", "a/modmain.lua", "--", "b/", "")));
		Device.write(new File(dir, "text.zip"), "not a zip");
		assertEquals(0, VerificationMod.ZipIsMod(dir + "/text.zip"));
		for (String name : new String[] {"S中文.zip", "中文.zip"}) {
			org.apache.tools.zip.ZipOutputStream gbk = new org.apache.tools.zip.ZipOutputStream(
					new FileOutputStream(new File(dir, name)));
			gbk.setEncoding("GBK");
			gbk.putNextEntry(new org.apache.tools.zip.ZipEntry("中文/modmain.lua"));
			gbk.closeEntry();
			gbk.close();
		}
		// A GBK-named zip whose name starts with S gives 3, the code for unpacking; the same zip
		// without the S gives 0.
		assertEquals(3, VerificationMod.ZipIsMod(dir + "/S中文.zip"));
		assertEquals(0, VerificationMod.ZipIsMod(dir + "/中文.zip"));
		// ZipIsOtherFile gives 1 for an asset folder such as anim at the root. It gives 2 when the
		// asset folder sits one level down, as in pack/anim/, even with another top folder beside
		// it, and 0 for a mod zip.
		assertEquals(1, VerificationMod.ZipIsOtherFile(zip("anim.zip", "anim/", "", "anim/a.bin", "a")));
		assertEquals(2, VerificationMod.ZipIsOtherFile(zip("pack.zip", "pack/", "", "pack/anim/", "", "x/", "")));
		assertEquals(0, VerificationMod.ZipIsOtherFile(dir + "/inner.zip"));
	}

	@Test
	public void zipListingsKeepTheirLevels() throws Exception {
		String pack = zip("pack.obb", "mods/", "", "mods/a/", "", "mods/a/modmain.lua", "--", "mods/a/sub/", "",
				"mods/b/", "", "mods/modsettings.lua", "", "modsx/", "");
		assertEquals(List.of("a", "b"), ZipUtils.getAllMods(pack));
		assertEquals(List.of(), ZipUtils.getAllMods(dir + "/missing.obb"));
		String mod = zip("m.zip", "m/", "", "m/modmain.lua", "--", "m/timi/", "", "top.txt", "t");
		// With true only top folders are listed. With false, files at the root or directly in a
		// top folder are listed too, but the nested folder m/timi/ is not.
		assertEquals(List.of("m/"), ZipUtils.getZipTFLD(mod, true));
		assertEquals(List.of("m/", "m/modmain.lua", "top.txt"), ZipUtils.getZipTFLD(mod, false));
	}

	@Test
	public void settingsFileRoundTripsInTheTimiFormat() throws Exception {
		String file = dir + "/.setting";
		// A settings file that does not exist reads as null.
		assertNull(WriteSetting.readSetting(file, "UTF-8"));
		WriteSetting.writeSetting(file, activity);
		// The file ends in the 4-byte trailer timi, and the rest is XORed, so a key's plain text
		// cannot be found in the raw bytes.
		assertEquals("timi", FileEncryptUtils.readFileLastByte(file, 4));
		assertFalse(new String(Files.readAllBytes(new File(file).toPath()), "UTF-8").contains("扫描路径"));
		Map<String, Object> setting = WriteSetting.readSetting(file, "UTF-8");
		// The generated code is six digits, each from 0 to 8. The default scan path is the storage
		// root with a trailing slash.
		assertTrue(setting.get("code").toString().matches("[0-8]{6}"));
		assertEquals(dir + "/", setting.get("扫描路径"));
		// A value that contains = survives the round trip. Changing one key leaves every other key
		// equal and leaves no .bak or cc file behind.
		WriteSetting.ModifySetting(file, "扫描路径", dir + "/a=b", "UTF-8");
		Map<String, Object> changed = WriteSetting.readSetting(file, "UTF-8");
		assertEquals(dir + "/a=b", changed.get("扫描路径"));
		changed.remove("扫描路径");
		setting.remove("扫描路径");
		assertEquals(setting, changed);
		assertFalse(new File(file + ".bak").exists() || new File(file + "cc").exists());
	}

	@Test
	public void modinfoFieldsBecomeTheInfoText() {
		// The commented --author line still gives the original author, and the escaped \n in the
		// description becomes a line break. maybe shows as unknown (未知), true as yes (是), and
		// dont_starve_compatible and the empty forumthread are not shown.
		String modinfo = "name = \"Torch\"\n--author = \"first\"\nversion = 1.2\ndescription = \"line one\\nline two\"\n"
				+ "dont_starve_compatible = true\nreign_of_giants_compatible = maybe\nshipwrecked_compatible = true\nforumthread = \"\"\n";
		Map<String, Object> fields = FileUtils.readModinfoFile(new ByteArrayInputStream(modinfo.getBytes()));
		assertEquals("Torch", fields.get("name"));
		assertEquals("1.2", fields.get("version"));
		assertEquals("文件名称: torch\nMOD原作者: first\nMOD名称: Torch\nMOD版本: 1.2\n兼容巨人国DLC: 未知\n兼容海难DLC: 是\n"
				+ "MOD简介: line one\nline two\n", ModInfoActivity.initMod(fields, "torch").toString());
	}

	@Test
	public void uninstallOfEveryModLeavesAnEmptyModSettingsAndAMissingPackFails() throws Exception {
		String pack = zip("pack.obb", "mods/", "", "mods/a/", "", "mods/a/modmain.lua", "--", "mods/modsettings.lua",
				"Add(\"a\")", "scripts/x.lua", "x");
		// Removing the only listed mod leaves modsettings.lua empty and drops that mod's files,
		// while scripts/x.lua stays. A missing pack throws FileNotFoundException rather than being
		// reported.
		DeleteMods.deleteMod(pack, new ArrayList<>(List.of("a")), new ArrayList<ModData>(), activity);
		assertEquals("", Device.read(new File(pack), "mods/modsettings.lua"));
		assertTrue(Device.entries(new File(pack)).contains("scripts/x.lua"));
		assertFalse(Device.entries(new File(pack)).contains("mods/a/modmain.lua"));
		assertThrows(FileNotFoundException.class,
				() -> DeleteMods.deleteMod(dir + "/missing.obb", List.of("a"), new ArrayList<ModData>(), activity));
	}

	@Test
	public void browserSortsFoldersFirstAndStepsUpToTheRoot() throws Exception {
		for (String name : new String[] {"乙", "b", "甲.txt", "a.txt"})
			Device.write(new File(dir, name.contains(".") ? name : name + "/x"), "x");
		new File(dir, "a").mkdir();
		// Folders come before files, and within each group Latin names sort before Chinese ones. A
		// null listing gives an empty list.
		assertEquals(List.of("a", "b", "乙", "a.txt", "甲.txt"),
				FileBrowser.arrSort(new String[] {"甲.txt", "乙", "a.txt", "b", "a"}, dir + "/"));
		assertEquals(List.of(), FileBrowser.arrSort(null, dir + "/"));
		TextView path = new TextView(activity);
		path.setText(dir.getParent() + "/");
		// The browser opens at the path in the TextView, one level above storage.
		FileBrowser.OpenBrowser(activity, path);
		AlertDialog browser = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = shadowOf(browser).getView().findViewById(R.id.dir_listview);
		// The first row is the parent entry as long as one exists. Clicking it repeatedly climbs
		// to the root, and OK then writes / back into the TextView.
		while (((ModData) list.getAdapter().getItem(0)).getName().equals(".../返回上一级"))
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Device.click(browser, DialogInterface.BUTTON_POSITIVE);
		assertEquals("/", path.getText().toString());
	}
}
