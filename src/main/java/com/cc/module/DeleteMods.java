/*
 * Rewrites an obb zip archive without chosen mod folders and with a fresh mod settings file.
 * deleteMod copies each entry into a sibling main.obb except those under the names in modlist and
 * the old mods/modsettings.lua, writes a temporary modsettings.lua in the app's external files
 * directory listing the names in mods, appends it as mods/modsettings.lua, deletes the temporary
 * file and renames the output over the input. writerData relies on deleteMod resetting num to 1,
 * so the first line truncates the file and writes the header.
 */
package com.cc.module;

import android.app.Activity;

import com.cc.utils.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.List;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

public class DeleteMods {
	/**
	 * Shared by every copy call, so deletions must run one at a time.
	 */
	private final static byte[] BUFFER = new byte[1024*1024*4];//4mb
	private static int num;
	private static String obbPath, obbOutPath,ZIP_ENCODEING = "GBK";
	private static ZipFile inZip = null;
	private static ZipOutputStream append = null;
	private static Boolean skipEntry = false;
	public static void deleteMod(String obbPatha, List<String> modlist, List<ModData> mods, Activity activity) throws Exception {
		try {
			// Reset here so the settings file is rewritten rather than appended to the output of
			// an earlier run.
			DeleteMods.num = 1;
			DeleteMods.obbPath = obbPatha;
			DeleteMods.obbOutPath = obbPath.substring(0, obbPath.lastIndexOf("/") + 1) + "main.obb";
			inZip = new ZipFile(obbPath, ZIP_ENCODEING);
			append = new ZipOutputStream(new FileOutputStream(obbOutPath));
			Enumeration<ZipEntry> e = inZip.getEntries();
			append.setEncoding(ZIP_ENCODEING);
			while (e.hasMoreElements()) {
				skipEntry = false;
				ZipEntry entry = e.nextElement();
				// modlist names the mods to remove; for a name foo, the entries
				// ZipUtils.isFileZipEntry matches against mods/foo/ are dropped.
				for (String ModsName : modlist) {
					if (ZipUtils.isFileZipEntry(entry, "mods/" + ModsName + "/")) {//判断跳过
						skipEntry = true;
						break;
					}
				}
				if (ZipUtils.isFileZipEntry(entry, "mods/modsettings.lua")) {//删除MODS设置
					skipEntry = true;
				}
				if (skipEntry)
					continue;
				if (!entry.isDirectory()) {
					append.putNextEntry(entry);
					DeleteMods.copy(inZip.getInputStream(entry), append);
				} else {
					append.putNextEntry(entry);
				}
				append.closeEntry();
			}
			// Only the names in mods are listed here, independently of modlist.
			new File(activity.getExternalFilesDir(null).getPath() + "/modsettings.lua").createNewFile();
			writeToFile(activity.getExternalFilesDir(null).getPath() + "/modsettings.lua", mods);
			ZipUtils.appendFile(append, activity.getExternalFilesDir(null).getPath() + "/modsettings.lua", "mods/modsettings.lua");
			new File(activity.getExternalFilesDir(null).getPath() + "/modsettings.lua").delete();
			// The archive is finished before it replaces the input.
			append.close();
			new File(obbOutPath).renameTo(new File(obbPath));
		} catch (Exception exc) {
			// On failure the rename is skipped, so the original obb stays. The caller reports the
			// error.
			throw exc;
		} finally {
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
	 * Closes only the input. The archive output must stay open for later entries. Read and write
	 * errors are rethrown.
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
	/**
	 * Writes one Add("name") line per ModData; an empty list leaves the created file empty,
	 * without the header.
	 */
	public static void writeToFile(String Path, List<ModData> modsettings) {
		for(ModData modData : modsettings){
			DeleteMods.writerData(Path, "Add(\"" + modData.getName() + "\")");
		}
	}

	/**
	 * Errors are printed and swallowed, so a failed line does not stop deleteMod.
	 */
	public static void writerData(String path, String Data) {
		try {
			FileWriter fw;
			PrintWriter pw;
			if (num == 1) {
				fw = new FileWriter(new File(path), false);
				pw = new PrintWriter(fw);
				pw.println("--  T咪群:000000000 ");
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
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
