/*
 * Decides whether a folder or zip archive holds a mod or other game content by inspecting its
 * entry names. A mod is recognised by a modmain.lua file, either directly in a folder, at a zip's
 * root, or inside a zip's single top folder. Zip contents are read through ZipUtils listings and
 * lookups. Every method catches its exceptions and falls back to a negative result: false or 0.
 */
package com.cc.module;

import com.cc.utils.FileUtils;
import com.cc.utils.ZipUtils;

import java.io.File;
import java.util.List;
import java.util.zip.ZipFile;

public class VerificationMod {
    /**
     * Folder names that mark a zip as non-mod game content in ZipIsOtherFile.
     */
    private static String[] dirName = {"anim", "bigportraits", "DLC0001", "levels", "minimap", "scriptlibs", "shaders", "splash", "scripts"};

    /**
     * Only a direct child named exactly modmain.lua counts; subfolders are not searched. A path
     * that is not a directory gives false.
     */
    public static boolean DirIsMod(String ModPath) {
        boolean b = false;

        try {
            File f = new File(ModPath);
            if (f.isDirectory()) {
                // f.list() can return null on an I/O error. The NullPointerException that follows
                // is caught and yields false.
                String[] modfiles = f.list();
                //遍历数组内文件名//
                for (int i = 0; i < modfiles.length; i++) {
                    if (modfiles[i].equals("modmain.lua")) {//有modmain.lua 的是mod//
                        b = true;
                        break;
                    }
                }

            } else {
                b = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            b = false;
        }

        return b;
    }

    /**
     * An archive that java.util.zip cannot open gets the zip4j check only when its name starts
     * with S or s; any other unreadable archive returns 0.
     */
    public static int ZipIsMod(String ZipPath) {
        int b = 0; //0：未   1：本层是mod  2：下层是mod 3：java.util.zip打不开但zip4j可识别

        //验证zip//
        try {
            // Opening the file is used only as a validity test, and it is closed again. Any
            // failure goes to the catch branch.
            ZipFile zip = new ZipFile(ZipPath);
            zip.close();
        } catch (Exception e) {

            //以S或s开头的文件再用zip4j验证//
            if (new File(ZipPath).getName().startsWith("S") || new File(ZipPath).getName().startsWith("s")) {

                try {
                    net.lingala.zip4j.core.ZipFile zip4jFile = new net.lingala.zip4j.core.ZipFile(ZipPath);
                    if (zip4jFile.isValidZipFile()) {
                        return 3;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            e.printStackTrace();
            return 0;
        }


        try {
            List<String> flist = ZipUtils.getZipTFLD(ZipPath, false);//仅文件//
            List<String> dlist = ZipUtils.getZipTFLD(ZipPath, true);//仅文件夹//
            // With exactly one folder entry, the contents are assumed to be wrapped in that
            // folder. Otherwise the root file list is searched. Example: if the only folder entry
            // is "MyMod/", the lookup tries "MyMod/modmain.lua" and returns 2.
            if (dlist.size() != 1) {

                //第一层是mod
                //验证根目录下modmain.lua//
                for (String ss : flist) {
                    if (ss.equals("modmain.lua")) {
                        // Zero slashes means the entry sits at the archive root.
                        if (FileUtils.getCharNumInString(ss, "/") < 1) {
                            b = 1;
                            break;
                        }
                    }
                }


            } else {
                //第二层是mod//
                //在根目录下只有一个文件夹的情况下，验证下一层是否含有modmain.lua
                //存在-->2, 不存在-->0
                for (String ss : dlist) {
                    if (ZipUtils.isFileInZip(ZipPath, ss + "modmain.lua")) {
                        b = 2;
                        break;
                    }
                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;

    }

    /**
     * Returns 1 when the zip's only folder is itself one of dirName, 2 when some folder contains a
     * dirName folder directly inside it, and 0 otherwise or on error.
     */
    public static int ZipIsOtherFile(String ZipPath) {
        int b = 0;

        try {
            List<String> dlist = ZipUtils.getZipTFLD(ZipPath, true);//仅文件夹//
            boolean stop = false;
            for (String ss : dlist) {

                // This check runs only when the zip has a single folder entry.
                if (dlist.size() == 1) {

                    //验证根目录单文件夹anim,bigportraits等文件夹
                    for (String d : dirName) {

                        if ((d + "/").equals(ss)) {
                            b = 1;
                            stop = true;
                            break;
                        }

                    }

                }

                //验证ss开头包含anim bigportraits等文件夹
                //存在 b=2--break;不存在--continue;
                for (int i = 0; i < dirName.length; i++) {
                    // This loop still runs after a match above, so a nested dirName folder can
                    // turn b from 1 into 2 before stop ends the outer loop.
                    if (ZipUtils.isFileInZip(ZipPath, ss + dirName[i] + "/")) {
                        b = 2;
                        stop = true;
                        break;
                    }

                }
                if (stop) break;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }
}
