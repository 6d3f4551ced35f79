/*
 * Keeps the app's settings as key=value lines in an encrypted file and gives static helpers to
 * create, read and edit it. Each read or edit first decrypts to a temporary sibling file, works on
 * the plain text, and then removes that temporary copy. writeSetting builds the default file,
 * readSetting turns it into a map, and ModifySetting rewrites the value of matching lines and
 * re-encrypts. getDontStarveObbPath scans the game package's OBB folder to supply the default data
 * path, and shows a warning when nothing fits.
 */
package com.cc.module;

import android.app.Activity;

import com.cc.tmi.R;
import com.cc.utils.FileEncryptUtils;
import com.cc.utils.SDCardUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

public class WriteSetting {

	/**
	 * Order matters: writeSetting indexes this array by position, while callers look the keys up
	 * by their literal strings, so an entry renamed here must also be renamed at those call sites.
	 */
	private static String[] setting = { "code", "pass", "自动启动饥荒",
			"饥荒数据路径", "高级安装模式", "备份数据包", "读取自带MOD", "扫描路径", "自动搜索MODS",
			"软件版本" };

	public static Boolean ModifySetting(String filename, String searchString,
			String replaceString, String formatStyle) {
		BufferedReader br = null;
		InputStreamReader isr = null;
		FileWriter fw = null;
		PrintWriter pw = null;
		/* 读取出错时,要返回flase */
		Boolean flag = false;
		/*
		 * filename 是指定的文件路径, filename + ".bak" 是解密后的临时文件
		 */
		/* formatStyle 是读取解密后文件的编码格式 */
		/*
		 * searchString是指定要搜的字符 replaceString是要替换(更新)的字符 (局限:只能用于有等号(=)的设置)
		 */
		try {
			if (new File(filename).exists()) {
				// Decrypts to filename.bak and deletes the original, so the loop below can write
				// the plain-text result back under the original name.
				FileEncryptUtils.decrypt(filename, filename + ".bak", 4);
				new File(filename).delete();
				String line;
				File dec = new File(filename + ".bak");
				FileInputStream fis = new FileInputStream(dec);
				isr = new InputStreamReader(fis, formatStyle);
				br = new BufferedReader(isr);
				File eff = new File(filename);
				fw = new FileWriter(eff, false);
				pw = new PrintWriter(fw);
				while ((line = br.readLine()) != null) {
					String oneline = line;
					/* 要根据条件你设置的搜索条件判断 */
					if (oneline.indexOf(searchString) != -1) {
						String subStrOne = oneline.substring(0,
								oneline.indexOf("=") + 1);
						pw.println(subStrOne + replaceString);
					} else {
						pw.println(oneline);
					}
					pw.flush();
				}
				/* 加密 */
				FileEncryptUtils.encrypt(filename, "timi");
				flag = true;
			}

		} catch (Exception e) {
			e.getMessage();
		} finally {
			try {
				if (isr != null)
					isr.close();
				if (br != null)
					br.close();
				pw.close();
				fw.close();
				/* 删除生成的临时文件 */
				String tempFile = filename + ".bak";
				File delfile = new File(tempFile);
				delfile.delete();
			} catch (Exception e2) {
				e2.getMessage();
			}
		}
		return flag;
	}

	public static String getDontStarveObbPath(Activity activity) {
		/* 检测是否安装了游戏 */
		// 取得data存放路径
		String dataPath = "未找到饥荒数据包";
		// Cuts the last path segment from the app's own OBB directory and keeps the parent with a
		// trailing slash, so the game package's sibling OBB folder can be built from it.
		String obbPath = activity.getObbDir().getPath()
				.substring(0, activity.getObbDir().getPath().lastIndexOf("/") + 1);
		String DSPath = obbPath + "com.kleientertainment.doNotStarvePocket";
		String[] list = new File(DSPath).list();
		// 遍历扩展目录下的所有文件
		if (list != null && list.length > 0) {
			// Skips directories and keeps a file only if its name starts with "main.", contains
			// the game package's ".obb" part, has no ".bak", and ends with "obb". If several files
			// match, the last one listed wins.
			for (int i = 0; i < list.length; i++) {
				String dsName = list[i];
				String dsPath = obbPath + "com.kleientertainment.doNotStarvePocket/" + dsName;
				if (new File(dsPath).isDirectory()) {
				} else if (dsName.startsWith("main.")
						&& (dsName.indexOf(".com.kleientertainment.doNotStarvePocket.obb") != -1)) {
					if (dsName.indexOf(".bak") == -1) {
						if (dsName.endsWith("obb"))
							dataPath = obbPath + "com.kleientertainment.doNotStarvePocket/" + dsName;
					}
				}
			}
		}
		// The not-found text doubles as the return value, so callers get this message rather than
		// null when no file matched.
		if (dataPath.equals("未找到饥荒数据包")) {
			ShowNews.ShowDiaInUiThread(activity, "警告", "未找到饥荒数据包!!!!");
		}
		return dataPath;
	}

	public static Map<String, Object> readSetting(String fileName,
			String formatStyle) {
		BufferedReader br = null;
		InputStreamReader isr = null;
		Map<String, Object> map = null;
		/*
		 * formatStyle 是读取解密后文件的编码格式. 类似 code=000000 的行会存为:
		 * map.put("code", "000000");
		 */

		try {
			String line;
			if (new File(fileName).exists()) {
				// Decrypts to fileName + "cc", with no separator, and parses that copy.
				FileEncryptUtils.decrypt(fileName, fileName + "cc", 4);
				File dec = new File(fileName + "cc");
				FileInputStream fis = new FileInputStream(dec);
				isr = new InputStreamReader(fis, formatStyle);
				br = new BufferedReader(isr);
				map = new HashMap<String, Object>();
				while ((line = br.readLine()) != null) {
					/* 要根据条件你设置的搜索条件判断 */
					String oneline = line;
					// Splits at the first '=' only, so a value may itself contain '='. Lines
					// without '=' are skipped, and a repeated key keeps its last value. The result
					// is null when the file is missing or any step throws.
					if (oneline.indexOf("=") != -1) {
						map.put(oneline.substring(0, oneline.indexOf("=")),
								oneline
										.substring(oneline.indexOf("=") + 1));
					}
				}
			}
		} catch (Exception e) {
			e.getLocalizedMessage();
			map = null;
		} finally {
			try {
				if (isr != null)
					isr.close();
				if (br != null)
					br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			/* 删除生成的临时文件 */
			String tempFile = fileName + "cc";
			File delfile = new File(tempFile);
			delfile.delete();
		}
		return map;
	}

	// 创建配置文件
	public static void writeSetting(String fileName, Activity activity) {
		// l only sets the StringBuilder's starting capacity; the code is always six digits. Each
		// digit is (int)(random*9), which gives 0 to 8 and never 9.
		double t = Math.random() * 7 + 2;
		int l = (int) t;
		StringBuilder sb = new StringBuilder(l);
		for (int i = 0; i < 6; i++) {
			double r = (Math.random() * 9);
			int code = (int) r;
			sb.append(code);
		}
		try {
			File book_writename = new File(fileName);

			FileWriter fw = new FileWriter(book_writename, false);
			// 参数true表示是否以追加方式写入信息
			PrintWriter out2 = new PrintWriter(fw);
			// Writes the defaults in key order. The scan path is the first entry from
			// SDCardUtils.getExtSDCardPaths() plus "/", and the version comes from the app's
			// string resource. The file is then encrypted in place with the same tag that
			// ModifySetting uses.
			out2.println(setting[0] + "=" + sb);
			out2.println(setting[1] + "=null");
			out2.println(setting[2] + "=false");
			out2.println(setting[3] + "="
					+ getDontStarveObbPath(activity));
			out2.println(setting[4] + "=false");
			out2.println(setting[5] + "=false");
			out2.println(setting[6] + "=false");
			out2.println(setting[7] + "="
					+ SDCardUtils.getExtSDCardPaths().get(0)
					+ "/");
			out2.println(setting[8] + "=true");
			out2.println(setting[9] + "="
					+ activity.getString(R.string.version));
			out2.close();
			fw.close();
			FileEncryptUtils.encrypt(fileName, "timi");
		} catch (Exception r) {
			r.printStackTrace();
		}
	}

}
