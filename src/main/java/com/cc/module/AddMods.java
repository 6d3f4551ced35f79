/*
 * Rebuilds an obb zip archive so that files the user placed under the app's external scripts,
 * DLC0001, mods and other folders replace or join its contents. appendDsmm copies each archive
 * entry into a sibling main.obb, skipping entries the local folders will supply and the old
 * mods/modsettings.lua, and collects the mod folder names found in the archive. writeToFile then
 * regenerates modsettings.lua from local and archive mod names, the local folders are appended,
 * and the new file is renamed over the input. All state is static and reset at the start of
 * appendDsmm, so calls must not overlap.
 */
package com.cc.module;

import android.app.Activity;

import com.cc.utils.FileUtils;
import com.cc.utils.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

public class AddMods {
	/**
	 * Shared by every copy call, so copies must run one at a time.
	 */
	private final static byte[] BUFFER = new byte[1024*1024*4];//4MB
	private static Activity activity;
	/**
	 * 1 makes the next writerData call truncate modsettings.lua and write the header; it is then
	 * set to 2 and later calls append.
	 */
	private static int num;
	private static String ZIP_ENCODEING = "GBK", modsPath, obbPath, timiPath, 
						  dclPath, otherPath, obbSize, obbOutPath;
	private static ZipFile inZip = null;
	private static ZipOutputStream append = null;
	private static Boolean skipEntry = false;
	/**
	 * mods collects mod folder names found in the input archive; modslist and otherlist hold the
	 * local mod folders and other files.
	 */
	private static List<String> modslist, otherlist, mods = new ArrayList<String>();
	private static DecimalFormat percentFormat =  new DecimalFormat("#.00");
	
	public static void appendDsmm(String path, Activity ms) throws Exception {
		try {
			num = 1;
			// Names and asset files of an earlier install must not leak into this one.
			mods.clear();
			otherlist = null;
			obbPath = path;
			// The output is main.obb in the input's directory, e.g. /x/y/game.obb gives
			// /x/y/main.obb.
			obbOutPath = obbPath.substring(0, obbPath.lastIndexOf("/") + 1) + "main.obb";
			activity = ms;
			modsPath = activity.getExternalFilesDir(null) + "/mods";
			timiPath = activity.getExternalFilesDir(null) + "/scripts";
			dclPath = activity.getExternalFilesDir(null) + "/DLC0001";
			otherPath = activity.getExternalFilesDir(null).getPath() + "/other";
			obbSize = FileUtils.GetFileSize(new File(obbPath), false);
			inZip = new ZipFile(obbPath,ZIP_ENCODEING);
			append = new ZipOutputStream(new FileOutputStream(obbOutPath));
			Enumeration<ZipEntry> e = inZip.getEntries();
			append.setEncoding(ZIP_ENCODEING);
			ShowNews.ShowMesInUiThread(activity, "载人数据包.....", false);
			ShowNews.ShowMesInUiThread(activity, "开始初始化数据包 0MB" + "/" + obbSize + "MB(" + "0%" + ")", true);
			List<String> Timis = FileUtils.getFolderAllChild(timiPath);
			List<String> Dclist = FileUtils.getFolderAllChild(dclPath);
			Boolean ModsState = false;
			modslist = FileUtils.getFolderFristDir(modsPath);
			// The local mod name check is turned off when the mods folder has no entries or could
			// not be listed.
			if (modslist != null && modslist.size() != 0) {
				ModsState = true;
			}
			// otherlist stays null when the other folder is absent, which turns off both the skip
			// check and the later append.
			if (new File(otherPath).exists()) {
				otherlist = FileUtils.getFolderAllChild(otherPath);
			}
			while (e.hasMoreElements()) {
				skipEntry = false;
				ZipEntry entry = e.nextElement();
				// An entry equal to scripts/ plus a local scripts child is dropped, since the
				// local folder is appended under that prefix later; DLC0001 is handled the same
				// way below.
				for (String scripts : Timis) {
					if (entry.getName().equals("scripts/" + scripts)) {
						skipEntry = true;
						break;
					}
				}
				for (String dlc : Dclist) {
					if (entry.getName().equals("DLC0001/" + dlc)) {
						skipEntry = true;
						break;
					}
				}
				if (entry.getName().startsWith("mods/")) {
					// Only top-level mod folder entries are recorded: mods/foo/ has two slashes
					// and ends with one, giving foo, while mods/foo/a.lua is ignored.
					if (FileUtils.getCharNumInString(entry.getName(), "/") == 2 && entry.getName().endsWith("/")) {
						String modName = entry.getName().substring(entry.getName().indexOf("/") + 1,
								entry.getName().lastIndexOf("/"));
						mods.add(modName);
					}
				}
				// Posted once per entry, with the size of the output file as written so far: the
				// file is renamed away before the last runnables run.
				activity.runOnUiThread(new ProgressRunnable(FileUtils.GetFileSize(new File(obbOutPath), false)));
				if (ModsState) {//重名排除
					for (String ModsName : modslist) {
						// Archive content of a mod that also exists locally is dropped, so the
						// appended local copy is the only one.
						if (ZipUtils.isFileZipEntry(entry, "mods/" + ModsName + "/")) {
							skipEntry = true;
							break;
						}
					}
				}
				if (otherlist != null && otherlist.size() > 0) {
					for (String other : otherlist) {
						if (ZipUtils.isFileZipEntry(entry, other)){//判断跳过
							skipEntry = true;
							break;
						}
					}
				}
				// The old settings file is always dropped; writeToFile writes a new one into the
				// local mods folder, which is appended afterwards.
				if (ZipUtils.isFileZipEntry(entry, "mods/modsettings.lua")) {//删除MODS设置
					skipEntry = true;
				}
				if (skipEntry)
					continue;
				// Directory entries get a header but no data.
				if (!entry.isDirectory()) {
					append.putNextEntry(entry);
					AddMods.copy(inZip.getInputStream(entry), append);
				} else {
					append.putNextEntry(entry);
				}
				append.closeEntry();
			}
			// Reports the full size as done; the percent expression divides the size by itself.
			ShowNews.ShowMesInUiThread(activity, "初始化数据包完成 " + obbSize + "MB/" + obbSize + "MB(" + percentFormat.format(100 / (Double.parseDouble(obbSize) / Double.parseDouble(obbSize))) + "%)", false);
			ShowNews.ShowMesInUiThread(activity, "开始追加MOD....", false);
			// Must run before the mods folder is appended so that the regenerated modsettings.lua
			// goes into the archive with it.
			writeToFile();
			ZipUtils.appendFolder(append, timiPath, "scripts");
			ZipUtils.appendFolder(append, dclPath, "DLC0001");
			ZipUtils.appendFolder(append, modsPath, "mods");
			if (otherlist != null && otherlist.size() > 0) {
				for (String other : otherlist) {
					ZipUtils.appendFile(append, otherPath + "/" + other, other);
				}
			}
			ShowNews.ShowMesInUiThread(activity, "更新数据包......", false);
			// Reached only if nothing threw, and the archive is finished before it replaces the
			// input. On an exception the original obb is left in place.
			append.close();
			new File(obbOutPath).renameTo(new File(obbPath));
		} catch (Exception exc) {
			// Errors are shown on screen and swallowed, so callers never receive the exception
			// despite the throws clause.
			ShowNews.ShowMesInUiThread(activity, "操作出错: " + exc.getMessage(), false);
			return;
		} finally {
			// Runs on both paths; on success append was already closed once above.
			if (inZip != null) {
				try {
					inZip.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			if (append != null) {
				try {
					append.close();
				} catch (IOException e3) {
					e3.printStackTrace();
				}
			}
		}
	}

	/**
	 * Closes only the input. The output stays open because later entries are still written to it.
	 * Read and write errors are rethrown, so a broken archive never replaces the input.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			int c;
			while ((c = in.read(BUFFER)) != -1) {
				out.write(BUFFER, 0, c);
				out.flush();
			}
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static class ProgressRunnable implements Runnable {
		private final String obbNewSize;

		ProgressRunnable(String obbNewSize) {
			this.obbNewSize = obbNewSize;
		}

		@Override
		public void run() {
			// Percent is written/total times 100, computed as 100 / (total / written): total 200
			// and written 50 give 100 / 4, shown as 25.00. A written size of 0 makes the divisor
			// infinite and shows .00.
			ShowNews.ShowMesInUiThread(activity, "初始化数据包... " + obbNewSize + "MB" + "/" + obbSize + "MB(" + percentFormat.format(100 / (Double.parseDouble(obbSize) / Double.parseDouble(obbNewSize))) + "%)",true);
		}
	}

	/**
	 * Lists local mod folders first, then adds each archive mod name not already present, and
	 * writes one Add("name") line per entry. Because appendDsmm set num to 1, the first line
	 * rewrites the file from scratch.
	 */
	public static void writeToFile() throws IOException {
		List<String> modss = FileUtils.getFolderFristDir(modsPath);
		File file = new File(modsPath + "/modsettings.lua");
		if (file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!mods.isEmpty() && mods.size() != 0) {
			for (String mod : mods) {
				Boolean is = true;
				for (String modsetting : modss) {
					if (mod.equals(modsetting)) {
						is = false;
						break;
					}
				}
				if (is)
					modss.add(mod);
			}
		}
		for (String modsetting : modss) {
			ShowNews.ShowMesInUiThread(activity, "MOD: " + modsetting, false);
			writerData(modsPath + "/modsettings.lua", "Add(\"" + modsetting + "\")");
		}
	}

	/**
	 * Opens and closes the file for each line, so every call is written out before the next
	 * begins.
	 */
	public static void writerData(String path, String Data) throws IOException {
		FileWriter fw;
		PrintWriter pw;
		if (num == 1) {
			fw = new FileWriter(new File(path), false);
			pw = new PrintWriter(fw);
			pw.println("--  T咪群:000000000");
			pw.println("--  Author: Sample Author");
			pw.println();
			num = 2;
		} else {
			fw = new FileWriter(new File(path), true);
			pw = new PrintWriter(fw);
		}
		pw.println(Data);
		pw.flush();
		fw.flush();
		pw.close();
		fw.close();
	}

}
