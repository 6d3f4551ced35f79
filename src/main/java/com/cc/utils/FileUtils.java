/*
 * Static helpers for files on local storage: reporting a file's size, copying single files and
 * whole folder trees, deleting trees, listing folder contents, reading text, and parsing two text
 * formats. One format is a list file whose "Add" lines each hold a quoted name; the other is an
 * info file of "key = value" lines. readModName relies on getCharNumInString to count quotes, and
 * the folder walkers recurse into subfolders. Most methods catch their own exceptions and signal
 * failure only through a null or partial result, or not at all.
 */
package com.cc.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/** 
 * 文件管理类
 *
 */
public class FileUtils {

	/**
	 * 获取文件的长度
	 * @Title: GetFileSize
	 * @param mFile  文件
	 * @param flag   true  带单位（如2KB） false 不带单位（如2）
	 * @return String
	 */
	public static String GetFileSize(File mFile, boolean flag) {
		long size;
		String fileSize = "", fileSize2 = "";
		if (mFile.exists() && mFile.isFile()) {
			size = mFile.length();
			DecimalFormat df = new DecimalFormat("#.00");
			// Picks the largest unit the size reaches, and "#.00" keeps two decimals: 1536 bytes
			// gives 1536/1024 = 1.5, which formats as "1.50KB", or "1.50" without the unit. Below
			// 1024 no formatting is done, so 500 bytes gives "500B" or "500.0".
			if (size < 1024) {
				fileSize = size + "B";
				fileSize2 = Double.toString(size);
			} else if (size < 1024 * 1024) {
				fileSize = df.format((double) size / 1024) + "KB";
				fileSize2 = df.format((double) size / 1024);
			} else if (size < 1024 * 1024 * 1024) {
				fileSize = df.format((double) size / (1024 * 1024)) + "MB";
				fileSize2 = df.format((double) size / (1024 * 1024));
			} else {
				fileSize = df.format((double) size / (1024 * 1024 * 1024)) + "GB";
				fileSize2 = df.format((double) size / (1024 * 1024 * 1024));
			}
		} else {
			// A missing path or a plain non-directory gives "0B" and an existing directory gives
			// "". In both cases fileSize2 stays "", so with flag false the result is "".
			if (!mFile.exists() || !mFile.isDirectory()) {
				fileSize = "0B";
			} else {
				fileSize = "";
			}
		}
		if (flag) {
			return fileSize;
		} else {
			return fileSize2;
		}
	}

	/**
	 * 复制单个文件
	 * @Title: copyFile
	 * @param oldPath  $String 原文件路径  如：c:/test.txt
	 * @param newPath  $String 复制后路径  如：f:/test.txt
	 * @return void
	 */
	public static void copyFile(String oldPath, String newPath) {
		InputStream inStream = null;
		FileOutputStream fs = null;
		int byteread = 0; // 读取的字节数
		int bytesum = 0;
		try {
			File oldfile = new File(oldPath);
			// A missing source does nothing: no destination is created and no error is reported.
			if (oldfile.exists()) { // 文件存在时
				inStream = new FileInputStream(oldPath); // 读入原文件
				fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1024];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					fs.write(buffer, 0, byteread);
				}
			}
		} catch (Exception e) {
			// Any failure, including an unwritable destination, is only printed, so callers cannot
			// tell whether the copy happened.
			System.out.println("复制文件出错");
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 复制整个文件夹内容
	 * @Title: copyFolder
	 * @param oldPath  $String 原文件路径  如：c:/test
	 * @param newPath  $String 复制后路径  如：f:/test/sub
	 * @return void
	 */
	public static void copyFolder(String oldPath, String newPath) {
		FileInputStream input = null;
		FileOutputStream output = null;
		try {
			// Creates the target and any missing parents before copying. If oldPath is not a
			// readable directory, list() returns null, and the loop below throws and lands in the
			// catch.
			new File(newPath).mkdirs(); //如果文件夹不存在 则建立新文件夹
			String[] file = new File(oldPath).list();
			File temp = null;
			for (int i = 0; i < file.length; i++) {
				// Joins the name without doubling the separator when oldPath already ends with
				// one.
				if (oldPath.endsWith(File.separator)) {
					temp = new File(oldPath + file[i]);
				} else {
					temp = new File(oldPath + File.separator + file[i]);
				}

				if (temp.isFile()) {
					input = new FileInputStream(temp);
					output = new FileOutputStream(newPath + "/"
							+ (temp.getName()).toString());
					byte[] b = new byte[1024 * 5];
					int len;
					while ((len = input.read(b)) != -1) {
						output.write(b, 0, len);
					}
					// Streams are closed after each file so a large tree does not hold them all
					// open. The finally block closes the last pair again, which has no further
					// effect on already-closed streams.
					output.flush();
					output.close();
					input.close();
				}
				if (temp.isDirectory()) //如果是子文件夹
				{
					// Each subfolder is copied by a recursive call that catches its own errors, so
					// a failed subfolder does not stop its siblings.
					copyFolder(oldPath + "/" + file[i], newPath + "/" + file[i]);
				}
			}
		} catch (Exception e) {
			System.out.println("复制文件夹操作出错");

		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 递归删除文件夹
	 * @param dir
	 * @return boolean
	 */
	public static boolean deleteDir(File dir) {
		// Deletes children depth-first so each directory is empty by the time delete() runs. The
		// first failure returns false at once and leaves the tree partly deleted. A path that does
		// not exist returns false from delete().
		if (dir.isDirectory()) {
			String[] children = dir.list();
			//递归删除目录中的子目录下
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		// 目录此时为空，可以删除
		return dir.delete();
	}
	
	/** 
	 * 获得字符串中某个目标字符的个数
	 * @Title: getCharNumInString
	 * @return int
	 */
	public static int getCharNumInString(String string, String i_char){
		String[] nums = null;
		if(string.indexOf(i_char)!=-1){
			// split treats i_char as a regular expression, and the negative limit keeps trailing
			// empty pieces, so the count is pieces minus one. For example, Add "abc" split on the
			// quote gives ["Add ", "abc", ""], which is 2.
			nums = string.split(i_char,-2);
			return nums.length-1;
		}else{
			return 0;
		}
	}
	
	/** 
	 * 获取文件夹中的所有文件(包含子文件和子文件夹中的文件)，并返回链表
	 * @Title: getFolderAllChild
	 * @return List<String>
	 */
	public static List<String> getFolderAllChild(String path) {
		List<String> fileList = null;
		try {
			fileList = new ArrayList<String>();
			// The root's URI string is the prefix stripped from every found file, so results are
			// relative paths in URI form. For example, with root /sd/m (URI file:/sd/m/), the file
			// /sd/m/a/b.txt gives "a/b.txt", and spaces appear as %20.
			getFolderAllChild(path,fileList,new File(path).toURI().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileList;
	}
	
	/** 
	 * 获取文件夹中的所有文件(包含子文件和子文件夹中的文件)，并添加到链表中
	 * @Title: getFolderAllChild
	 * @return void
	 */
	public static void getFolderAllChild(String path,List<String> fileList,String fristFileStr) {
		try {
			File file = new File(path);
			if (file.isDirectory()) {
				String[] folders = file.list();
				for (int i = 0; i < folders.length; i++) {
					File folder = new File(path + "/" + folders[i]);
					// Only non-directories are added. Directories are walked recursively with the
					// same list and prefix.
					if (!folder.isDirectory())
						fileList.add(folder.toURI().toString().replace(fristFileStr, ""));
					else if (folder.isDirectory())
						getFolderAllChild(path + "/" + folders[i],fileList,fristFileStr);
				}
			}else{
				// When the starting path is a plain file, its URI equals the prefix, so the entry
				// added is "".
				fileList.add(file.toURI().toString().replace(fristFileStr, ""));
			}
		} catch (Exception e) {
			// Errors are discarded, and the list keeps whatever was collected before the failure.
			e.getMessage();
		}
	}
	
	/**
	 * 获取文件夹下的文件夹名
	 * @Title: getFolderFristDir
	 * @return List<String>
	 */
	public static List<String> getFolderFristDir(String path) {
		List<String> fileList = null;
		File folder = null;
		try {
			fileList = new ArrayList<String>();
			File file = new File(path);
			// Only immediate subdirectory names are collected, not full paths. A non-directory
			// path makes list() null, and the swallowed exception leaves the list empty.
			String[] fileChild = file.list();
			if (fileChild.length != 0) {
				for (int i = 0; i < fileChild.length; i++) {
					String fileName = fileChild[i];
					folder = new File(path + "/" + fileName);
					if(folder.isDirectory())
						fileList.add(fileName);
				}
			}
		} catch (Exception e) {
		}
		return fileList;
	}
	
	/**
	 * 判断文件夹中是不是有该名称的文件
	 * @Title: isFileInFolder
	 * @return Boolean
	 */
	public static Boolean isFileInFolder(String path, String file) {
		File md = new File(path);
		String[] basefile = md.list();
		Boolean flag = false;
		// The result is false for a missing path, a non-directory, or an empty folder. Otherwise
		// it is true only if some entry's name equals file exactly, case-sensitively.
		if (basefile == null || basefile.length == 0) {
		} else {
			flag = true;
			for (int i = 0; i < basefile.length; i++)
				if (basefile[i].equals(file)) {
					flag = true;
					break;
				} else {
					flag = false;
				}
		}
		return flag;
	}
	
	/** 
	 * 获得文个文件的文件内容
	 * @Title: readFile
	 * @param inputStream
	 * @return String
	 */
	public static String readFile(InputStream inputStream) {
		StringBuilder contentBuilder = new StringBuilder();
			Scanner scan = new Scanner(inputStream);
			while (scan.hasNextLine()) {
				// Every line gets "\n", so the result ends with a newline even if the input did
				// not. Closing the Scanner also closes the given stream, which decodes with the
				// platform default charset.
				contentBuilder.append(scan.nextLine() + "\n");
			}
			scan.close();
		return contentBuilder.toString();
	}
	
	/** 
	 * 获得文个文件的文件内容
	 * @Title: readFile
	 * @param a_file
	 * @return StringBuilder
	 */	
	public static StringBuilder readFile(String a_file, String charset){
		 BufferedReader input = null;
		 InputStreamReader isr = null;
		 StringBuilder builder = null;
			try {
				// Returns null when the file is missing or reading fails, for example because of
				// an unsupported charset name. Otherwise it returns the lines each followed by
				// "\n".
				if(new File(a_file).exists()){
					isr = new InputStreamReader(new FileInputStream(new File(a_file)),charset);
					input = new BufferedReader(isr);
					String line = null; // not declared within while loop
					/*
					 * readLine is a bit quirky : it returns the content of a line
					 * MINUS the newline. it returns null only for the END of the
					 * stream. it returns an empty String if two newlines appear in
					 * a row.
					 */
					builder = new StringBuilder();
					while ((line = input.readLine()) != null) {
						builder.append(line + "\n");
					}
				}
			} catch (Exception ex) {
				builder = null;
				ex.getLocalizedMessage();
			} finally {
				try {
					if (null != isr) {
						isr.close();
					}
					if (null != input) {
						input.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		return builder;
	}

	/**
	 * 读取Mod列表文件中的信息，并存到一个链表中
	 * @Title: readModName
	 * @param a_file
	 * @return List<String>
	 */
	@SuppressWarnings("resource")
	public static List<String> readModName(String a_file) {
		List<String> modList = null;
		BufferedReader input = null;
		InputStreamReader isr = null;
		try {
			if(new File(a_file).exists()){
				String line = null;
				modList = new ArrayList<String>();
				// The encoding is fixed to GBK here, not taken as a parameter.
				isr = new InputStreamReader(new FileInputStream(new File(a_file)),"GBK");
				input = new BufferedReader(isr);
				while ((line = input.readLine()) != null) {
					// Keeps only lines that start with "Add" and contain exactly two double
					// quotes, and takes the text between them: AddMod "Foo" yields Foo.
					if (line.startsWith("Add") && getCharNumInString(line, "\"") == 2) {
						line = line.substring(line.indexOf("\"") + 1,line.lastIndexOf("\""));
						modList.add(line);
					}
				}
				input.close();
			}
		} catch (Exception ex) {
			// A missing file also yields null, because the list is only created once the file is
			// found.
			modList = null;
			ex.getLocalizedMessage();
		}
		return modList;
	}
	
	/**
	 * 读取modinfo文件
	 * @Title: readModinfoFile
	 * @param inputStream
	 * @return Map<String,Object>
	 */
	public static Map<String, Object> readModinfoFile(InputStream inputStream){
		Map<String, Object> infoMap = null;
		try {
			infoMap = new HashMap<String, Object>();
			String controlStr = null;
			Scanner scan = new Scanner(inputStream);
			while (scan.hasNextLine()) {
				String fileStr = scan.nextLine();
				if (fileStr.indexOf(" = ") != -1) {
					// The line is split at the first " = ". If a quote appears anywhere in the
					// line, the value is assumed quoted: it starts 4 characters after the match to
					// skip the opening quote, and its last character is dropped. For example, name
					// = "Foo" gives key "name" and value Foo, while version = 3 gives "3".
					if(fileStr.indexOf("\"")!=-1)
						controlStr = fileStr.substring(fileStr.indexOf(" = ")+ 4);
					else 
						controlStr = fileStr.substring(fileStr.indexOf(" = ") + 3);
					String key = fileStr.substring(0, fileStr.indexOf(" = "));
					if(fileStr.indexOf("\"")!=-1){
						controlStr = controlStr.substring(0,controlStr.length() - 1);
					}					
					// Values are stored as Strings, and a repeated key overwrites the earlier
					// value.
					infoMap.put(key, controlStr);
				}
			}	
		} catch (Exception ex) {
			infoMap = null;
			ex.getLocalizedMessage();
		}
		return infoMap;
	}
	
	/**
	 * 读取modinfo文件,并将信息保存到一个Map中
	 * @Title: readModinfoFile
	 * @param a_file
	 * @return Map<String,Object>
	 */
	public static Map<String, Object> readModinfoFile(String a_file, String charset) {
		Map<String, Object> infoMap = null;
		BufferedReader input = null;
		InputStreamReader isr =null;
		try {
			if(new File(a_file).exists()){
				isr = new InputStreamReader(new FileInputStream(new File(a_file)),charset);
				input = new BufferedReader(isr);
				infoMap = new HashMap<String, Object>();
				String fileStr = null;
				String controlStr = null;
				while ((fileStr = input.readLine()) != null) {
					// Same parsing as the stream version. The map stays null if the file is
					// missing or any error occurs.
					if (fileStr.indexOf(" = ") != -1) {
						if(fileStr.indexOf("\"")!=-1)
							controlStr = fileStr.substring(fileStr.indexOf(" = ")+ 4);
						else 
							controlStr = fileStr.substring(fileStr.indexOf(" = ") + 3);
						String key = fileStr.substring(0, fileStr.indexOf(" = "));
						if(fileStr.indexOf("\"")!=-1){
							controlStr = controlStr.substring(0,controlStr.length() - 1);
						}					
						infoMap.put(key, controlStr);
					}
				}
			}
		} catch (Exception ex) {
			infoMap = null;
			ex.getLocalizedMessage();
		} finally {
			try {
				if (null != isr) {
					isr.close();
				}
				if (null != input) {
					input.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return infoMap;
	}
}
