/*
 * Robolectric tests for the uninstall page, DeleteActivity. setUp builds a pack holding mods a,
 * ab, b and c, a modsettings.lua that only adds a, and a non-mod file. It then starts the app,
 * switches to the delete tab and idles until the list is loaded. Rows are read from
 * DeleteActivity's static data and adapter, and a mod is checked through its row's check box. The
 * results are then checked in the rebuilt pack's entries, its modsettings.lua and the rows left on
 * the page.
 */
package com.cc.tmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cc.module.ModData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Job 10: the uninstall page. */
@RunWith(RobolectricTestRunner.class)
public class UninstallTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File storage, pack;
	private MainActivity main;
	private DeleteActivity page;

	@Before
	public void setUp() throws Exception {
		storage = folder.getRoot();
		Device.setUp(storage);
		// Mod ab shares a's first letter, so a mod whose name merely starts with a checked name is
		// tested as kept; images/ui.tex checks that files outside mods/ survive.
		pack = Device.pack(storage, "mods/", "", "mods/a/", "", "mods/a/modmain.lua", "--",
				"mods/a/modinfo.lua", "name = \"Mod A\"", "mods/a/timi/message.txt", "about a", "mods/ab/", "", "mods/ab/modmain.lua", "--", "mods/b/", "",
				"mods/b/modmain.lua", "--", "mods/c/", "", "mods/c/modmain.lua", "--",
				"mods/modsettings.lua", "Add(\"a\")", "images/ui.tex", "ui");
		main = Device.start();
		main.findViewById(R.id.id_delete_title).performClick();
		page = (DeleteActivity) main.manager.getActivity("DeleteActivity");
		// The wait lets the pack's rows load before any test reads them.
		Device.idle(200);
	}

	private List<String> rows() {
		List<String> names = new ArrayList<>();
		for (ModData row : DeleteActivity.getLData())
			names.add(row.getName());
		return names;
	}

	private TextView rowName(String name) {
		ListView list = page.findViewById(R.id.delete_list);
		// The view is built from the static adapter at the row's index, then climbed to its parent
		// so check() can reach the same row's box.
		return DeleteActivity.getAdapter().getView(rows().indexOf(name), null, list).findViewById(R.id.mods_list_item_Name);
	}

	private void check(String name) {
		((View) rowName(name).getParent()).findViewById(R.id.mods_list_item_ChechBox).performClick();
	}

	private String modsettings() throws Exception {
		return Device.read(pack, "mods/modsettings.lua");
	}

	@Test
	public void uninstallRebuildsThePackWithoutTheCheckedMods() throws Exception {
		// Sorted because the load order is not fixed here; after the uninstall, the rows are
		// compared in order.
		assertEquals(List.of("a", "ab", "b", "c"), rows().stream().sorted().toList());
		check("a");
		check("b");
		page.findViewById(R.id.delete_button).performClick();
		// a layout pass while the pack is rebuilt finds the list and its rows in step
		ListView list = page.findViewById(R.id.delete_list);
		list.layout(0, 0, list.getWidth(), list.getHeight() + 1);
		Device.waitForDialog("MOD删除成功!");
		List<String> entries = Device.entries(pack);
		assertTrue(entries.containsAll(List.of("mods/ab/modmain.lua", "mods/c/modmain.lua", "images/ui.tex", "mods/modsettings.lua")));
		assertFalse(entries.toString(), entries.stream().anyMatch(e -> e.startsWith("mods/a/") || e.startsWith("mods/b/")));
		String modsettings = modsettings();
		// modsettings.lua is rewritten from the mods that remain, so ab and c are added even
		// though only a was listed before.
		assertTrue(modsettings.contains("Add(\"ab\")") && modsettings.contains("Add(\"c\")"));
		assertFalse(modsettings.contains("Add(\"a\")") || modsettings.contains("Add(\"b\")"));
		assertEquals(List.of("ab", "c"), rows());
	}

	@Test
	public void aFailedUninstallIsReportedAndClosesItsProgressDialog() {
		check("a");
		// With the pack gone the rebuild fails, the progress dialog closes, the error dialog shows
		// and the list is left empty.
		pack.delete();
		page.findViewById(R.id.delete_button).performClick();
		AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
		Device.waitForDialog("错误原因: ");
		assertFalse(progress.isShowing());
		assertEquals(List.of(), rows());
	}

	@Test
	public void nothingCheckedGivesItsTipAndSelectAllInverts() {
		page.findViewById(R.id.delete_button).performClick();
		Device.waitForDialog("没有选择删除的MOD哦~");
		check("a");
		CheckBox all = page.findViewById(R.id.delete_cb);
		// With only a checked, the first click checks every other row and unchecks a; the second
		// click leaves no row checked.
		all.performClick();
		for (ModData row : DeleteActivity.getLData())
			assertEquals(row.getName(), !row.getName().equals("a"), row.getCheck());
		all.performClick();
		for (ModData row : DeleteActivity.getLData())
			assertFalse(row.getCheck());
	}

	@Test
	public void pullToRefreshReloadsThePack() throws Exception {
		// Writing a new pack and refreshing replaces the rows with just d.
		Device.pack(storage, "mods/", "", "mods/d/", "", "mods/d/modmain.lua", "--");
		page.onRefresh();
		Device.settle();
		Device.waitFor("row d", () -> rows().equals(List.of("d")));
	}

	@Test
	public void aNameOpensTheModsInfoFromThePack() throws Exception {
		rowName("a").performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ModInfoActivity info = Robolectric.buildActivity(ModInfoActivity.class, intent).setup().get();
		assertTrue(((TextView) info.findViewById(R.id.mod_info_title)).getText().toString().contains("MOD名称: Mod A"));
		assertEquals("about a\n", ((TextView) info.findViewById(R.id.mod_info_message)).getText().toString());
		// The pack's ui.tex gives the carousel 5 points, and an unreadable pack still shows 5
		// along with its error.
		assertEquals(5, ((LinearLayout) info.findViewById(R.id.mod_info_point_group)).getChildCount());
		// a pack that cannot be read shows the error and the carousel; a missing one closes the screen
		Device.write(pack, "");
		info = Robolectric.buildActivity(ModInfoActivity.class, intent).setup().get();
		assertTrue(Device.message(ShadowDialog.getLatestDialog()).contains("载人数据包出错"));
		assertEquals(5, ((LinearLayout) info.findViewById(R.id.mod_info_point_group)).getChildCount());
		pack.delete();
		// A missing pack closes the screen without the read-error dialog.
		assertTrue(Robolectric.buildActivity(ModInfoActivity.class, intent).setup().get().isFinishing());
		assertFalse(Device.message(ShadowDialog.getLatestDialog()).contains("载人数据包出错"));
	}

	@Test
	public void aLaterInstallListsOnlyThePacksCurrentMods() throws Exception {
		InstallActivity install = (InstallActivity) main.manager.getActivity("InstallActivity");
		ListView installList = install.findViewById(R.id.install_mods_ListView);
		// Round 0 installs sample_mod and then uninstalls a; round 1 installs again, which must
		// not bring a back into modsettings.lua.
		for (int round = 0; round < 2; round++) {
			InstallActivity.getAdapter().getView(0, null, installList).findViewById(R.id.mods_list_item_ChechBox).performClick();
			install.findViewById(R.id.install_mods_Install).performClick();
			Device.waitFor("install", () -> rows().contains("sample_mod"));
			if (round == 0) {
				check("a");
				page.findViewById(R.id.delete_button).performClick();
				Device.waitForDialog("MOD删除成功!");
			}
		}
		assertFalse(modsettings().contains("Add(\"a\")"));
	}
}
