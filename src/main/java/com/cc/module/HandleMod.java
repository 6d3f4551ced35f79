/*
 * Sorts out a temporary mod directory in place. Zip files in it are unpacked, and archives whose
 * stamp from FileEncryptUtils.readFileLastByte is "timi" are decrypted first. Folders named in
 * dirName are moved into the app's external-files "other" directory by copying and then deleting.
 * Advanced and Normal both begin with unZip: Advanced lets unZip decrypt stamped archives, while
 * Normal has unZip skip them and decrypts them in its own loop. VerificationMod decides what
 * counts as a mod folder or mod zip, and ExamineMod.mkdir supplies a fresh folder when an archive
 * must be unpacked into one.
 */
package com.cc.module;

import android.app.Activity;

import com.cc.utils.FileEncryptUtils;
import com.cc.utils.FileUtils;
import com.cc.utils.ZipUtils;

import java.io.File;
import java.util.List;

/**
 * 处理MOD
 */
public class HandleMod {
	/**
	 * Matched with exact, case-sensitive string equality against folder names.
	 */
	private static String[] dirName={"anim","bigportraits","DLC0001",
			"fonts","fx","images","levels","minimap","movies","scriptlibs",
			"shaders","sound","splash"	 //MOD调用文件夹
		};
	
	/**
	 * 把MOD目录下的调用文件夹移动到other文件夹下
	 * @param tmp_file MOD文件夹路径
	 * @param mod_path mod文件夹物理路径
	 * @param context 上下文参数
	 */
	public static void MoveCallFolders(String tmp_file,String mod_path,Activity context){
		final String other_path=context.getExternalFilesDir(null)+"/other";
		if(new File(other_path).exists()){
			new File(other_path).mkdir();
		}
		
		

		// Returns without a signal when tmp_file is not a directory or fails DirIsMod, and then
		// nothing is moved.
		if(!new File(tmp_file).isDirectory()){
			return ;
		}
		
		if(!VerificationMod.DirIsMod(tmp_file)){//检查文件夹是否符合要求
			return ;
		}
		
		final String[] child = new File(tmp_file).list();
		String child_path="";
		for (int i = 0; i < child.length; i++) {
			String son=child[i];
			child_path= tmp_file+"/"+son;
			if(!new File(child_path).isDirectory()){//不是文件夹，跳过
				continue;
			}
			for (int j = 0; j < HandleMod.dirName.length; j++) {
				if(HandleMod.dirName[j].equals(son)){
					// Each matching direct subfolder is copied to other/<name>, and the source is
					// deleted only after the copy call returns.
					FileUtils.copyFolder(child_path, other_path+"/"+son);
					FileUtils.deleteDir(new File(child_path));
				}
			}
			
			
		}
	}
	
	
	/**
	 *处理进阶MOD
	 */
	public static void Advanced(String tmp_file,String mod_path,Activity context){
		 // Runs first, so the listing taken below also contains the folders that were just
		 // extracted.
		 unZip(tmp_file,mod_path,context,false);
		
		final String other_path=context.getExternalFilesDir(null)+"/other";
		if(new File(other_path).exists()){
			new File(other_path).mkdir();
		}
		String filePath ="";//文件路径
		String son ="";//文件
		final String[] child = new File(tmp_file).list();
		
		for (int i = 0; i < child.length; i++) {
			son=child[i];
			filePath= tmp_file+"/"+son;
			File file = new File(filePath);
			if(file.isDirectory()){
				// A top-level folder named in dirName is moved whole, so tmp/sound ends up as
				// other/sound.
				if(java.util.Arrays.asList(HandleMod.dirName).contains(son)){
					
					FileUtils.copyFolder(filePath, other_path+"/"+son);
					FileUtils.deleteDir(new File(filePath));
					continue ;
				}//找到指定文件夹
				String[] children = new File(filePath).list();
				
				// For a folder that DirIsMod accepts, only its direct dirName subfolders are moved
				// out and the mod folder itself stays.
				if(VerificationMod.DirIsMod(filePath)){//在第一层找
					for (int k = 0; k < children.length; k++) {
						son=children[k];
						String child_path=filePath+"/"+son;
						if(new File(child_path).isDirectory()){
							System.out.println(HandleMod.dirName.toString());
							for (int j = 0; j < HandleMod.dirName.length; j++) {
								if(HandleMod.dirName[j].equals(son)){
									FileUtils.copyFolder(child_path, other_path+"/"+son);
									FileUtils.deleteDir(new File(child_path));
								}
							}
							
						}
					}
					continue;
				}//在第一层找不到就找第二层
				boolean isFound=false;
				son =new File(filePath).getName();
				for (int j = 0; j < HandleMod.dirName.length; j++) {
					if(HandleMod.dirName[j].equals(son)){
						FileUtils.copyFolder(filePath, other_path+"/"+son);
						FileUtils.deleteDir(new File(filePath));
						isFound=true;
						break;
					}//文件在调用目录下且文件夹不含子集
				}
				
				// A non-mod folder whose name is not in dirName is taken apart. Every subfolder is
				// moved to other whatever its name, loose files are deleted, and then the folder
				// is removed. For example, tmp/pack/anim becomes other/anim, and
				// tmp/pack/readme.txt is deleted.
				if(!isFound){//文件夹下面有子因子目录
					for (int j = 0; j < children.length; j++) {
						String child_path= filePath+"/"+children[j];
						if(new File(child_path).isDirectory()){//是文件夹就移动，否则删除
							FileUtils.copyFolder(child_path, other_path+"/"+children[j]);
							FileUtils.deleteDir(new File(child_path));
						}else {
							new File(child_path).delete();
						}
						
					}
					FileUtils.deleteDir(new File(filePath));
				}
				
			}	
		}
		
		
	}
	/**
	 * 	
	 *处理普通MOD(包括非加密mod)
	 */
	public static void Normal(String tmp_file,String mod_path,Activity context){
	    // With onlyEnc true, plain zips are unpacked here and stamped ones are left for the loop
	    // below.
	    unZip(tmp_file,mod_path,context,true);
		
		String ds="";
		String[] child = new File(tmp_file).list();//获取下级文件名数组
		for (int i = 0; i < child.length; i++) {//循环目录下的MOD
			String son=child[i];
			String zip_path= tmp_file+"/"+son;
			if((ds=FileEncryptUtils.readFileLastByte(zip_path,4))!=null&&ds.equals("timi")){//选择邮戳为timi的加密文件
				try {
					// Decrypts to "<name>ds.zip", deletes the original and extracts into tmp_file.
					// The first entry from getZipTFLD is taken as the mod folder whose dirName
					// subfolders are moved out, and then the decrypted copy is deleted. Any
					// exception is printed and the loop moves on to the next entry.
					FileEncryptUtils.decrypt(zip_path,zip_path+"ds.zip", 4);
					new File(zip_path).delete();
					ZipUtils.unZip(zip_path+"ds.zip", tmp_file+"/");
					List<String> list=ZipUtils.getZipTFLD(zip_path+"ds.zip", true);
					final String dirName=list.get(0);
					
					MoveCallFolders(tmp_file+"/"+dirName, mod_path,context);
					
					new File(zip_path+"ds.zip").delete();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {//不是加密文件就判断是否存在非MOD并删除
				
				// A folder that fails DirIsMod is deleted; plain files are left alone.
				if(new File(zip_path).isDirectory()&&!VerificationMod.DirIsMod(zip_path)){
					FileUtils.deleteDir(new File(zip_path));
				}
				 
				
			}
			
		
		}
		
	}
	
	
/**
 * 	解压目录下的zip文件，不符合的压缩文件在处理后删除
 * @param tmp_file
 * @param mod_path
 * @param context
 * @param onlyEnc 为true时跳过加密文件
 */
private static void unZip(String tmp_file,String mod_path,Activity context,boolean onlyEnc){
		
	
		String filePath ="";//文件路径
		String son ="";//文件
		String sub ="";//后辍名
		// Listed once before extraction, so content unpacked during this pass is not visited
		// again.
		final String[] children = new File(tmp_file).list();
		
		
		//解压zip
		for(int k=0;k<children.length;k++) {
			son=children[k];
			 filePath= tmp_file+"/"+son;
			 sub="";
			// Only regular files whose extension is "zip" in any case qualify, so "a.ZIP" is
			// handled too.
			if (son.lastIndexOf(".") != -1) {
				sub = son.substring(son
						.lastIndexOf(".") + 1);
			}
			if(!new File(filePath).isDirectory()&&sub.equalsIgnoreCase("zip")){//文件剔除文件夹
				if(onlyEnc){//跳过加密文件
					String ds;
					if((ds=FileEncryptUtils.readFileLastByte(filePath,4))!=null&&ds.equals("timi")){//选择邮戳为timi的加密文件
					  continue;	
					}	
				}else {//加密mod先解密再解压
				  try {
					String ds;
					if((ds=FileEncryptUtils.readFileLastByte(filePath,4))!=null&&ds.equals("timi")){//选择邮戳为timi的加密文件
						// The decrypted copy is extracted straight into tmp_file with no layout
						// check, and continue skips the checks below. If decryption throws, the
						// exception is printed and the still-encrypted file falls through to those
						// checks.
						FileEncryptUtils.decrypt(filePath,filePath+"ds.zip", 4);
						new File(filePath).delete();
						ZipUtils.unZip(filePath+"ds.zip", tmp_file+"/");
						new File(filePath+"ds.zip").delete();
						continue;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				}
				
				// A result of 1 from ZipIsMod or ZipIsOtherFile unpacks into a new folder from
				// ExamineMod.mkdir, and 2 unpacks straight into tmp_file. An archive that matches
				// neither is not extracted.
				if(VerificationMod.ZipIsMod(filePath)==1){//含有一层文件夹处理
					String dirName=ExamineMod.mkdir(tmp_file, mod_path,context);
					ZipUtils.unZip(filePath, tmp_file+"/"+dirName+"/");
				}
				else if(VerificationMod.ZipIsMod(filePath)==2){//没有文件夹处理
					ZipUtils.unZip(filePath, tmp_file+"/");
				}	
				else if(VerificationMod.ZipIsOtherFile(filePath)==1){//含有一层文件夹处理
					String dirName=ExamineMod.mkdir(tmp_file, mod_path,context);
					ZipUtils.unZip(filePath, tmp_file+"/"+dirName+"/");
				}
				else if(VerificationMod.ZipIsOtherFile(filePath)==2){//没有文件夹处理
					ZipUtils.unZip(filePath, tmp_file+"/");
				}
				
				// Reached by every unstamped zip and by any stamped one whose decryption threw, so
				// the archive is deleted even when nothing was extracted.
				new File(filePath).delete();//删除压缩文件
			}		
		}
	}
	
	
}
