/*
 * Picks mod folder names that do not collide with mods already in the archive or in the app's mods
 * folder. Examine renames a local mod folder to DS_ plus four random letters when
 * CharUtils.isChinese accepts its name or the name appears anywhere in the text of the combined
 * name list. mkdir creates a new folder under such a name and returns the name.
 */
package com.cc.module;

import android.app.Activity;

import com.cc.utils.CharUtils;
import com.cc.utils.ZipUtils;

import java.io.File;
import java.util.List;

public class ExamineMod {
	private static String AppModsPath;
	/**
	 * Math.random() * 14 below gives indexes 0 to 13, so letters are drawn from the first fourteen
	 * entries.
	 */
	private static String[] randomChars = {"s","o","w","h","a","t","S","O","W","H","A","T","A","a","B","b","C","c"};
	public static void Examine(String ModName,String Path,Activity activity){
		AppModsPath = activity.getExternalFilesDir(null).getPath() + "/mods";
		String realModName = ModName.substring(ModName.lastIndexOf("/") + 1);
		String ModsNme=getAllModsName(Path,AppModsPath).toString();
		if(CharUtils.isChinese(realModName)){
			StringBuilder buffer=null;
			do{
				buffer =new StringBuilder("DS_");
				for (int i=0;i < 4;i++){
					int index = (int) (Math.random() * 14);
					buffer.append(randomChars[index]);
				}
			}while(ModsNme.indexOf(buffer.toString()) != -1);
			new File(ModName).renameTo(new File(new File(ModName).getParent() + "/" + buffer));
			return;
		}
		// Also a substring test: with a local folder abc, the list text contains .../mods/abc, so
		// a mod named ab is renamed too.
		if(ModsNme.indexOf(realModName) != -1){
			StringBuilder buffer=null;
			do{
				buffer =new StringBuilder("DS_");
				for (int i=0;i < 4;i++){
					int index = (int) (Math.random() * 14);
					buffer.append(randomChars[index]);
				}
			}while(ModsNme.indexOf(buffer.toString()) != -1);
			new File(ModName).renameTo(new File(new File(ModName).getParent() + "/" + buffer));
			return;
		}
	}
	public static List<String> getAllModsName(String ObbFile,String modPath){
		// Archive mod names come first, followed by full paths of local subfolders; if anything
		// throws, what was collected so far is returned, or null if getAllMods failed.
		List modfile =null;
		try {
			modfile =ZipUtils.getAllMods(ObbFile);
			String[] files = new File(modPath).list();
	        for (int i = 0; i < files.length; i++) {
		        String filename = files[i];
	            if (new File(modPath + "/" + filename).isDirectory()) {
		    		modfile.add(modPath + "/" + filename);
	            }
	        }
		}catch (Exception e){
			e.printStackTrace();
		}
		return modfile;
	}
	public static String mkdir(String mkdirModName,String ObbFile,Activity activity){
		AppModsPath = activity.getExternalFilesDir(null).getPath() + "/mods";
		String ModsNme=getAllModsName(ObbFile,AppModsPath).toString();
		StringBuilder buffer=null;
		do{
			buffer =new StringBuilder("DS_");
			for (int i=0;i < 4;i++){
				int index = (int) (Math.random() * 14);
				buffer.append(randomChars[index]);
			}
		}while(ModsNme.indexOf(buffer.toString()) != -1);
		new File(mkdirModName + "/" + buffer).mkdir();
		return buffer.toString();
	}
	
	
}
