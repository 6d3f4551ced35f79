/*
 * Reads, lists and extracts entries of zip archives and appends files or whole folder trees to a
 * zip being written, mostly through Ant's ZipFile with GBK entry names, though a few listing and
 * lookup methods use java.util.zip instead. Writing goes from appendFolder, recursing per
 * subfolder, to appendFile, which streams bytes with copy through the shared static buffer.
 * Extraction in unZip and unZipFile passes every entry name through isEntryInOutPath before
 * writing under the output prefix. Errors are caught and printed, so callers get an empty list,
 * null, false or an unchanged disk rather than an exception.
 */
package com.cc.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Scanner;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

public class ZipUtils {

	/**
	 * One 4 MB buffer is shared by every copy call, so copy must not
	 * run on two threads at once.
	 */
	private static final byte BUFFER[] = new byte[1024*1024*4];

	/**
	 * copy closes the file stream but leaves the zip stream open, so the caller can add more
	 * entries and must finish and close the stream itself.
	 */
	public static void appendFile(ZipOutputStream zipOutputStream,
			String FullFilePath, String ZipEntryName) {
		try {
			ZipEntry zipEntry = new ZipEntry(ZipEntryName);
			zipOutputStream.putNextEntry(zipEntry);
			copy(new FileInputStream(FullFilePath), zipOutputStream);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks one directory level and recurses into each subfolder, adding an explicit "name/"
	 * directory entry before its contents; ZipWay is the path prefix inside the zip, e.g. "a"
	 * gives entry "a/b/c.txt" for file c.txt in subfolder b. If folderPath cannot be listed, the
	 * null listing throws, which is caught and printed.
	 */
	@SuppressWarnings("deprecation")
	public static void appendFolder(ZipOutputStream zipOutputStream,
			String folderPath, String ZipWay) {
		try {
			File oFolder = new File(folderPath);
			String cFileLst[] = oFolder.list();
			for (int i = 0; i < cFileLst.length; i++) {
				String cCurFileName = cFileLst[i];

				File oCurFile = new File(oFolder.getPath() + "/" + cCurFileName);
				if (oCurFile.isDirectory()) {
					if (ZipWay == null || ZipWay.equals("")) {
						zipOutputStream.putNextEntry(new ZipEntry(
								cCurFileName + "/"));
					} else {
						zipOutputStream.putNextEntry(new ZipEntry(
								ZipWay + "/" + cCurFileName + "/"));
					}
					// The prefix grows one level per call: empty plus "b" gives "b", and "a" plus
					// "b" gives "a/b".
					appendFolder(
							zipOutputStream,
							folderPath + "/" + cCurFileName,
							(ZipWay == null || ZipWay.equals("") ? "" : ZipWay + "/") + cCurFileName);
				} else if (ZipWay == null || ZipWay.equals("")) {
					appendFile(zipOutputStream, oCurFile.getPath(),
							cCurFileName);
				} else {
					appendFile(zipOutputStream, oCurFile.getPath(),
							ZipWay + "/" + cCurFileName);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Flushes the output after every chunk read and always closes the input, even when reading or
	 * writing fails.
	 */
	public static void copy(InputStream is, OutputStream os) {
		try {
			for (int r; (r = is.read(BUFFER)) != -1; os.flush())
				os.write(BUFFER, 0, r);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	// 返回ZIP包内mods/目录下的一级文件夹名称列表
	public static List<String> getAllMods(String ZipDstPath) {
		// Matches only top-level folder entries under mods/: "mods/foo/" has two slashes and a
		// trailing slash, so "foo" is added, while "mods/foo/x.png" also has two slashes but no
		// trailing slash and is skipped.
		List<String> LST_RESULT = new ArrayList<String>();
		ZipFile oZipFile;
		try {
			oZipFile = new ZipFile(ZipDstPath, "GBK");

		} catch (Exception ex) {
			System.out.println("载人数据包出错! " + ex.getMessage());
			return LST_RESULT;
		}
		try {

			ZipEntry oZipEntry;
			for (Enumeration<ZipEntry> oEnum= oZipFile.getEntries();oEnum.hasMoreElements();) {
				oZipEntry=oEnum.nextElement();
				if (oZipEntry.getName().startsWith("mods/")) {
					if (FileUtils.getCharNumInString(oZipEntry.getName(), "/") == 2&&oZipEntry.getName().endsWith("/")) {
						// Takes the text between the first and last slash, which for "mods/foo/"
						// is "foo".
						LST_RESULT.add(oZipEntry.getName().substring(oZipEntry.getName().indexOf("/")+1, oZipEntry.getName().lastIndexOf("/")));
					}
				}
			}
			oZipFile.close();
			return LST_RESULT;

		} catch (Exception ex) {
			System.out.println("出错了! " + ex.getMessage());
		}
		return LST_RESULT;
	}

	// 返回ZIP包内全部条目名称列表
	@SuppressWarnings("deprecation")
	public static List<String> getZipAllEntry(String ZipDstPath) {
		List<String> LST_RESULT = new ArrayList<String>();
		java.util.zip.ZipFile oZipFile;
		try {
			oZipFile = new java.util.zip.ZipFile(ZipDstPath);

		} catch (Exception ex) {
			System.out.println("载人数据包出错! " + ex.getMessage());
			return LST_RESULT;
		}
		try {

			Enumeration<? extends java.util.zip.ZipEntry> oEnum = oZipFile.entries();
			while (oEnum.hasMoreElements()) {
				// toString on a java.util.zip entry yields its name, so this list holds the raw
				// entry names.
				LST_RESULT.add(oEnum.nextElement()
						.toString());
			}
			oZipFile.close();

		} catch (Exception ex) {
			System.out.println("出错了! " + ex.getMessage());
		}
		return LST_RESULT;
	}

	// 返回压缩包的TXT文件内容
	public static String getZipFileContent(File oZipSrcFile,
			String EntryFullName) {
		// Lines are joined with no separator, so "a" and "b" on two lines come back as "ab"; a
		// missing entry or a failure gives whatever was read so far, possibly "".
		StringBuilder result = null;
		try {
			result = new StringBuilder();
			String line = "";
			ZipFile oZipFile = new ZipFile(oZipSrcFile, "GBK");
			ZipEntry oZipEntry = oZipFile.getEntry(EntryFullName);
			if (oZipEntry != null) {
				Scanner oSC = new Scanner(oZipFile.getInputStream(oZipEntry));
				while (oSC.hasNextLine()) {
					line = oSC.nextLine();
					result.append(line);
				}
				oSC.close();
			}
			oZipFile.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result.toString();
	}

	// 返回压缩文件包的Bitmap图片
	public static Bitmap getZipImage(String ZipPath, String ImagePath) {
		Bitmap result = null;
		try {
			ZipFile oZipFile = new ZipFile(ZipPath, "GBK");
			ZipEntry oZipEntry = oZipFile.getEntry(ImagePath);
			if (oZipEntry != null) {
				result = BitmapFactory.decodeStream(oZipFile
						.getInputStream(oZipEntry));
			}
			oZipFile.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	// 返回压缩文件包的Bitmap图片
	public static Bitmap getZipImage(java.util.zip.ZipFile oZipFile, String ImagePath) {
		// The caller owns this ZipFile and must close it; the result is null if the entry is
		// absent or BitmapFactory cannot decode it.
		Bitmap result = null;
		try {
			java.util.zip.ZipEntry oZipEntry = oZipFile.getEntry(ImagePath);
			if (oZipEntry != null) {
				result = BitmapFactory.decodeStream(oZipFile
						.getInputStream(oZipEntry));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	// 返回目标ZIP包第一层level=1的条目列表
	@SuppressWarnings("null")
	// dirsOnly 仅列出文件夹
	public static List<String> getZipTFLD(String ZipPath, Boolean dirsOnly) {
		// A null dirsOnly throws on unboxing; that is caught and the empty list built so far is
		// returned.
		List<String> result = null;
		try {
			result = new ArrayList<String>();
			for (String EntryName : (List<String>) getZipAllEntry(ZipPath)) {
				if (dirsOnly) {
					if (FileUtils.getCharNumInString(EntryName, "/") == 1
							&& EntryName.endsWith("/")) {
						result.add(EntryName);
					}
				} else {
					// At most one slash admits "x.txt" and "abc/", but also "abc/x.txt", a file
					// one level down.
					if (FileUtils.getCharNumInString(EntryName, "/") <= 1)

						result.add(EntryName);

				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	// 目标文件在ZIP包内
	public static Boolean isFileInZip(String ZipDstPath, String DstName) {
		// Uses java.util.zip without the GBK name encoding, so a name is found only if it decodes
		// the same way there.
		Boolean result = false;
		try {
			java.util.zip.ZipFile zf = new java.util.zip.ZipFile(ZipDstPath);
			if (zf.getEntry(DstName) != null)
				result = true;
			zf.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	// 以这个开头判断
	public static Boolean isFileZipEntry(ZipEntry EntryName, String PathWay) {
		// A plain prefix test: "mods/a" matches both "mods/a/" and "mods/ab.txt".
		Boolean result = false;
		try {
			if (EntryName.getName().startsWith(PathWay))
				result = true;

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * The output path is outPathWay joined directly to the entry name with no separator added, so
	 * outPathWay must end with one, e.g. "/sdcard/out/" plus "a/b.txt".
	 */
	public static void unZip(String ZipSrcPath, String outPathWay) {
		try {
			ZipFile zip = new ZipFile(ZipSrcPath, "GBK");
			for (Enumeration<ZipEntry> entries = zip
					.getEntries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				// Entries that could land outside the output prefix are skipped silently, and the
				// rest are still extracted.
				if (!isEntryInOutPath(outPathWay, entry.getName())) {
					continue;
				}
				if (entry.isDirectory()) {
					(new File(outPathWay + entry.getName())).mkdirs();
				} else {
					BufferedInputStream biStream = new BufferedInputStream(
							zip.getInputStream(entry));
					File oOutFile = new File(outPathWay + entry.getName());

					// Parent folders are created because a file entry can come before, or without,
					// its directory entry.
					File ParentDir = oOutFile.getParentFile();
					if (ParentDir != null && !ParentDir.exists())
						ParentDir.mkdirs();
					FileOutputStream fos = new FileOutputStream(oOutFile);
					BufferedOutputStream boosStream = new BufferedOutputStream(
							fos, 1024);
					byte buffer[] = new byte[1024];
					int cCurLen;
					while ((cCurLen = biStream.read(buffer, 0, 1024)) != -1) {
						fos.write(buffer, 0, cCurLen);
					}

					boosStream.flush();
					boosStream.close();
					biStream.close();

				}
			}

			zip.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 条目解压后仍位于输出目录内
	private static boolean isEntryInOutPath(String outPathWay, String EntryName) {
		// An absolute name is refused only when there is no prefix, since a non-empty prefix is
		// put in front of it anyway.
		if ((outPathWay == null || outPathWay.length() == 0)
				&& (EntryName.startsWith("/") || EntryName.startsWith("\\"))) {
			return false;
		}
		// Backslashes count as separators and any ".." segment is refused, so "a/../../x" fails
		// while "..foo" passes because only whole segments are compared.
		for (String part : EntryName.replace('\\', '/').split("/")) {
			if (part.equals("..")) {
				return false;
			}
		}
		return true;
	}

	public static void unZipFile(String ZipSrcPath, String outPathWay,
			String FileName) {
		try {
			ZipFile zip = new ZipFile(ZipSrcPath, "GBK");
			// A name ending in "/" extracts every entry starting with it; the slash keeps
			// "mods/a/" from matching "mods/ab/".
			if (FileName.endsWith("/")) {
				List<String> lst = new ArrayList<String>();
				ZipEntry entry = null;
				// Names come from this zip's own listing, so getEntry finds each of them again.
				List<String> allEntries = new ArrayList<String>();
				for (Enumeration<ZipEntry> all = zip.getEntries(); all.hasMoreElements();)
					allEntries.add(all.nextElement().getName());
				System.out.println(lst);
				for (String sEntry : allEntries) {
					if (sEntry.startsWith(FileName))
						lst.add(sEntry);

				}
				for (String sEntry1 : lst) {
					entry = zip.getEntry(sEntry1);
					if (!isEntryInOutPath(outPathWay, entry.getName())) {
						continue;
					}
					if (entry.isDirectory()) {
						(new File(outPathWay + entry.getName())).mkdirs();
					} else {
						BufferedInputStream biStream = new BufferedInputStream(
								zip.getInputStream(entry));

						FileOutputStream fos = null;

						File oOutFile = new File(outPathWay + entry.getName());
						File ParentDir = oOutFile.getParentFile();
						if (ParentDir != null && !ParentDir.exists())
							ParentDir.mkdirs();
						fos = new FileOutputStream(oOutFile);
						BufferedOutputStream bosStream = new BufferedOutputStream(
								fos, 1024);
						byte buffer[] = new byte[1024];
						int cCurLen;
						while ((cCurLen = biStream.read(buffer, 0, 1024)) != -1) {
							fos.write(buffer, 0, cCurLen);
						}

						bosStream.flush();
						bosStream.close();
						biStream.close();

					}

				}
			} else {
				// A single name must match an entry exactly; otherwise the method prints a notice
				// and returns without writing.
				ZipEntry entry = zip.getEntry(FileName);
				if (entry == null) {
					System.out.println("条目不存在");
					zip.close();
					return;
				}
				// A refused name ends the call quietly, after closing the zip, as the
				// missing-entry case does.
				if (!isEntryInOutPath(outPathWay, entry.getName())) {
					zip.close();
					return;
				}

				BufferedInputStream biStream = new BufferedInputStream(
						zip.getInputStream(entry));

				FileOutputStream fos = null;
				File oOutFile = new File(outPathWay + entry.getName());

				File ParentDir = oOutFile.getParentFile();
				if (ParentDir != null && !ParentDir.exists())
					ParentDir.mkdirs();
				fos = new FileOutputStream(oOutFile);
				BufferedOutputStream bosStream = new BufferedOutputStream(fos,
						1024);
				byte buffer[] = new byte[1024];
				int cCurLen;
				while ((cCurLen = biStream.read(buffer, 0, 1024)) != -1) {
					fos.write(buffer, 0, cCurLen);
				}

				bosStream.flush();
				bosStream.close();
				biStream.close();
			}

			zip.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
