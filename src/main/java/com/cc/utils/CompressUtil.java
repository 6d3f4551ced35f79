package com.cc.utils;

import net.lingala.zip4j.core.ZipFile;

/**
 * Zips that java.util.zip can't read (names in GBK), opened with zip4j.
 */
public class CompressUtil {

	/**
	 * Unpacks the zip beside itself: a mod in its one folder lands as that folder, a mod at the
	 * zip's root gets a folder named after the zip. True on success.
	 */
	public static boolean unSMod(String path) {
		try {
			ZipFile zip = new ZipFile(path);
			zip.setFileNameCharset("GBK");
			String dir = path.substring(0, path.lastIndexOf("/") + 1);
			if (zip.getFileHeader("modmain.lua") != null)
				dir = path.substring(0, path.lastIndexOf(".")) + "/";
			zip.extractAll(dir);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
