/*
 * Boots the app under Robolectric with native graphics, using as storage the folder named by the
 * storage system property, or target/device when it is unset. It prints the toolbar title, the two
 * tab titles, every install-page row with its state, and any alert dialog still showing. It then
 * renders the window's decor view into main.png in that same folder. Device.setUp must run before
 * Device.start, because start waits for the splash and the first scan, and both read the mounted
 * storage and the installed game package.
 */
package com.cc.tmi;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.cc.module.ModData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start in Robolectric (README): the device's storage is the folder in the system
 * property storage; prints what MainActivity shows and saves a screenshot beside it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	@Test
	public void start() throws Exception {
		// The folder is made absolute, so the screenshot path printed at the end is a full path.
		File storage = new File(System.getProperty("storage", "target/device")).getAbsoluteFile();
		Device.setUp(storage);
		MainActivity main = Device.start();
		System.out.println("== " + main.getClass().getSimpleName());
		System.out.println("toolbar: " + ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
		System.out.println("tabs: " + ((TextView) main.findViewById(R.id.id_install_title)).getText()
				+ " | " + ((TextView) main.findViewById(R.id.id_delete_title)).getText());
		System.out.println("install page:");
		for (ModData row : InstallActivity.getLData())
			System.out.println("  " + row.getName() + "  [" + row.getState() + "]");
		// The latest dialog can be null, a plain Dialog or one already dismissed; instanceof rules
		// out null, and the cast happens only for an AlertDialog still showing.
		if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
		}
		View root = main.getWindow().getDecorView();
		// Before layout the decor view can report a width or height of 0, and createBitmap rejects
		// a zero size, so each side is kept at 1 pixel at least.
		Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File(storage, "main.png");
		FileOutputStream out = new FileOutputStream(png);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + png);
	}
}
