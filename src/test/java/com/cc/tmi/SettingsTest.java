/*
 * Robolectric tests for SettingActivity and the file browser it opens. setUp starts the app and a
 * local HttpServer. It also sets the pgyer update and feedback URL properties to that server, and
 * tearDown stops the server and clears them again. The /update context answers with whatever JSON
 * the test last put in update, and /feedback stores the posted body in feedback for the test to
 * check. open() follows the intent that the settings menu item records and builds the activity
 * from it. The row helpers find rows by name in the list, and setting() reads the saved .setting
 * file.
 */
package com.cc.tmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cc.module.ModData;
import com.cc.module.WriteSetting;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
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
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** Jobs 11, 12, 13 and 18: settings, update check, feedback and the file browser. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File storage;
	private MainActivity main;
	private HttpServer server;
	/**
	 * Written by the test thread and read by the server's thread; each test sets update before it
	 * clicks 检查更新.
	 */
	private String update, feedback;

	@Before
	public void setUp() throws Exception {
		storage = folder.getRoot();
		Device.setUp(storage);
		main = Device.start();
		// Port 0 lets the system pick a free port, which is then read back to build both URLs.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/update", exchange -> {
			byte[] answer = update.getBytes("UTF-8");
			// The length is the UTF-8 byte count, not the character count, so the Chinese-free
			// JSON and any multibyte text are both sent whole.
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.createContext("/feedback", exchange -> {
			feedback = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			// A length of -1 means the reply has no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		System.setProperty("pgyer.update.url", "http://localhost:" + server.getAddress().getPort() + "/update");
		System.setProperty("pgyer.feedback.url", "http://localhost:" + server.getAddress().getPort() + "/feedback");
	}

	@After
	public void tearDown() {
		// The properties are cleared so that a later test class does not reach a server that has
		// already stopped.
		server.stop(0);
		System.clearProperty("pgyer.update.url");
		System.clearProperty("pgyer.feedback.url");
	}

	/** Opens 设置 from the menu. */
	private SettingActivity open() {
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		// Clicking the menu only records the intent under Robolectric, so the activity is built
		// from that intent and taken through its setup.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
	}

	private static void clickRow(SettingActivity settings, String name) {
		ListView list = settings.findViewById(R.id.SettingListView);
		// The position comes from the row's name, so tests do not hard-code the order of the rows.
		int position = rows(settings).indexOf(name);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static List<String> rows(SettingActivity settings) {
		return names(settings.findViewById(R.id.SettingListView));
	}

	private String setting(String key) {
		return (String) WriteSetting.readSetting(main.getExternalFilesDir(null) + "/.setting", "UTF-8").get(key);
	}

	@Test
	public void togglesFlipByRowAndBoxAndAreSaved() {
		SettingActivity settings = open();
		assertEquals(List.of("高级安装模式", "备份数据包", "读取自带MOD", "自动启动饥荒", "自动搜索MODS", "检查更新", "意见反馈"), rows(settings));
		// Row 0 is flipped by a click on its row and row 1 by a click on its check box. 自动搜索MODS
		// starts true and is saved as "false" after one click.
		clickRow(settings, "高级安装模式");
		ListView list = settings.findViewById(R.id.SettingListView);
		list.getAdapter().getView(1, null, list).findViewById(R.id.setting_item_checkBox).performClick();
		clickRow(settings, "自动搜索MODS");
		assertEquals("true", setting("高级安装模式"));
		assertEquals("true", setting("备份数据包"));
		assertEquals("false", setting("自动搜索MODS"));
		ListView reopened = open().findViewById(R.id.SettingListView);
		// A new SettingActivity reads the saved values back, so the first two boxes come up
		// checked.
		assertTrue(((ModData) reopened.getAdapter().getItem(0)).getCheck());
		assertTrue(((ModData) reopened.getAdapter().getItem(1)).getCheck());
	}

	@Test
	public void dataPathIsChosenInTheFileBrowserOrTypedAndTheInstallPageUsesIt() throws Exception {
		File pack = Device.pack(storage, "mods/", "", "mods/x/", "");
		new File(storage, "music").mkdirs();
		new File(storage, "books").mkdirs();
		Device.write(new File(storage, "zeta.txt"), "z");
		Device.write(new File(storage, "alpha.txt"), "a");
		SettingActivity settings = open();
		TextView label = settings.findViewById(R.id.as_obb);
		label.performClick();
		AlertDialog browser = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = shadowOf(browser).getView().findViewById(R.id.dir_listview);
		// The listing starts with the up row, then folders sorted by name, then files sorted by
		// name.
		assertEquals(List.of(".../返回上一级", "Android", "books", "music", "alpha.txt", "zeta.txt"), names(list));
		// Going into music and back up checks navigation in both directions before the walk down
		// Android/obb to the pack.
		for (String step : new String[] {"music", ".../返回上一级", "Android", "obb", Device.GAME, pack.getName()})
			click(list, step);
		TextView title = shadowOf(browser).getView().findViewById(R.id.dir_title);
		// A long click on the title copies the folder or file the browser is on to the clipboard.
		title.performLongClick();
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(pack.getPath(), clipboard.getText().toString());
		Device.click(browser, DialogInterface.BUTTON_POSITIVE);
		assertEquals(pack.getPath(), setting("饥荒数据路径"));
		assertEquals(pack.getPath(), label.getText().toString());
		Device.modFolder(new File(main.getExternalFilesDir(null), "manage"), "x");
		InstallActivity install = (InstallActivity) main.manager.getActivity("InstallActivity");
		// The install page reads the new data path on refresh, so x, which the pack holds as
		// mods/x/, shows as 已安装.
		install.onRefresh();
		Device.settle();
		Device.waitFor("x installed", () -> InstallActivity.getLData().stream()
				.anyMatch(row -> row.getName().equals("x") && row.getState().equals("已安装")));

		// A long click on the label takes a typed path, which is saved even though no such file
		// exists.
		label.performLongClick();
		AlertDialog typed = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(typed).getView()).setText(storage + "/other.obb");
		Device.click(typed, DialogInterface.BUTTON_POSITIVE);
		assertEquals(storage + "/other.obb", setting("饥荒数据路径"));
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((ModData) list.getAdapter().getItem(i)).getName());
		return names;
	}

	private static void click(ListView list, String name) {
		int position = names(list).indexOf(name);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void updateCheckOffersANewerVersionOnly() {
		SettingActivity settings = open();
		// versionCode 2 gets an update offer and versionCode 1 gets 已是最新版本, so the app treats 1 as
		// not newer.
		update = "{\"code\":\"0\",\"data\":{\"versionCode\":2,\"downloadURL\":\"http://localhost/app.apk\"}}";
		clickRow(settings, "检查更新");
		AlertDialog offer = Device.waitForDialog("有新版本可以更新");
		// The negative button of the offer opens the download URL with ACTION_VIEW.
		Device.click(offer, DialogInterface.BUTTON_NEGATIVE);
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://localhost/app.apk", download.getDataString());
		update = "{\"code\":\"0\",\"data\":{\"versionCode\":1,\"downloadURL\":\"http://localhost/app.apk\"}}";
		clickRow(settings, "检查更新");
		Device.waitForToast("已是最新版本");
	}

	@Test
	public void feedbackSendsTheText() {
		clickRow(open(), "意见反馈");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("more mods please");
		Device.click(dialog, DialogInterface.BUTTON_POSITIVE);
		Device.waitForToast("反馈已发送");
		// The posted body is exactly the typed text, with no extra fields.
		assertEquals("more mods please", feedback);
	}
}
