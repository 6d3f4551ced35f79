/*
 * Gathers writable storage directories on an Android device. It first adds the primary external
 * storage directory, if that is mounted, exists, and is writable. It then adds further mount
 * points parsed from the output of the shell "mount" command and filtered by keywords. The result
 * is a list of absolute paths, possibly empty, with the primary path first when present.
 */
package com.cc.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * SDCard帮助类
 *
 */
public class SDCardUtils {
	SDCardUtils() {

	}

	/**
	 * 获取本机SDCard路径
	 * @return
	 */
	public static List<String> getExtSDCardPaths() {  
	    List<String> paths = new ArrayList<String>();  
	    String extFileStatus = Environment.getExternalStorageState();  
	    File extFile = Environment.getExternalStorageDirectory();  
	    if (extFileStatus.equals(Environment.MEDIA_MOUNTED)  
	            && extFile.exists() && extFile.isDirectory()  
	            && extFile.canWrite()) {  
	        paths.add(extFile.getAbsolutePath());  
	    }  
	    try {  
	        Runtime runtime = Runtime.getRuntime();  
	        // Each output line is split on single spaces, and the second field is taken as the
	        // mount point, as in "device /storage/sdcard1 vfat rw".
	        Process proc = runtime.exec("mount");  
	        InputStream is = proc.getInputStream();  
	        InputStreamReader isr = new InputStreamReader(is);  
	        String line;  
	        BufferedReader br = new BufferedReader(isr);  
	        while ((line = br.readLine()) != null) {  
	            // Keeps lines naming a FAT, FUSE, or storage mount, but rejects any line that
	            // mentions a system or app-private area anywhere in its text.
	            if (line.contains("fat") || line.contains("fuse")
						|| line.contains("storage")) {  
	                if (!line.contains("secure") && !line.contains("asec")  
	                        && !line.contains("firmware")  
	                        && !line.contains("shell")  
	                        && !line.contains("obb")  
	                        && !line.contains("legacy")  
	                        && !line.contains("data")) {  
	                    String[] parts = line.split(" ");  
	                    int length = parts.length;  
	                    if (1 < length) {  
	                        String path = parts[1];  
	                        // Skips fields that are not paths and any path containing "data" or
	                        // "Data".
	                        if (!path.contains("/")  
	                                || (path.contains("data")) 
	                                || (path.contains("Data"))) {  
	                            continue;  
	                        }  
	                        File file = new File(path);  
	                        // Keeps only existing writable directories, and skips the primary path
	                        // so it is not listed twice.
	                        if (file  
	                                .exists()  
	                                && file.isDirectory()  
	                                && file.canWrite()  
	                                && !path.equals(extFile  
	                                        .getAbsolutePath())) {  
	                            paths.add(path);  
	                        }  
	                    }  
	                }  
	            }  
	        }  
	    } catch (IOException e) {  
	        // A failure running or reading "mount" is only printed, and whatever was collected so
	        // far, at least the primary path if it qualified, is still returned.
	        e.printStackTrace();  
	    }  
	    return paths;  
	}
	
}
