/*
 * Helpers for files under Constant.SOFT_PATH: counting entries in a tree, reading a file as text,
 * checking whether a file exists, deleting or renaming folders, and unpacking zip archives.
 * Deletion works bottom-up: delFolder empties a folder through delAllFile before removing it, and
 * delAllFile recurses into each subfolder. The file-based unZipFolder scans the archive once to
 * set a flag, then hands a fresh stream to the stream-based version, which writes each entry.
 */
package com.ixritec.machtalk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 
 * 文件夹操作的功能
 * 
 * 
 */
public class CloudMenuHelper {

    /**
     *
     * @return
     * 递归求取目录文件个数
     */
    public static long getFileCount(File f, boolean containFolder) {
        // Counts each entry of f, and for every subfolder adds that subfolder's own count. Without
        // containFolder, one is taken off per subfolder so only files remain: a folder holding two
        // files and one subfolder of three files gives 3 + 3 = 6 with folders and 5 without. A
        // null listFiles result, as for a plain file, gives 0.
        long size = 0;
        File flist[] = f.listFiles();
        if(flist == null) {
            size = 0;
        }else {
            size = flist.length;
            for (File aFlist : flist) {
                if (aFlist.isDirectory()) {
                    size = size + getFileCount(aFlist, containFolder);
                    if (!containFolder) {
                        size--;
                    }
                }
            }
        }
        return size;
    }

    /**
     * 读取sdcard
     *
     * @param filePath
     * @param fileName
     * @return
     */
    public static String readSdcardFileContent(String filePath, String fileName) {
        if (!sdcardFileExist(filePath, fileName)) {
            return null;
        } else {
            String result = "";
            FileInputStream fin = null;

            try {
                fin = new FileInputStream(
                        Constant.SOFT_PATH + File.separator + filePath + File.separator + fileName);

                // The buffer is sized from available() and filled by a single read, then decoded
                // as UTF-8; any exception makes the method return null, as does a missing file.
                int length = fin.available();

                byte[] buffer = new byte[length];
                fin.read(buffer);

                result = new String(buffer, "UTF-8");

                fin.close();
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            } finally {
                if (fin != null) {
                    try {
                        fin.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }
    }

    /**
     * 判断sd卡上的文件是否存在
     *
     * @param path
     * @return
     */
    public static boolean sdcardFileExist(String path, String fileName) {
        boolean isExits = false;
        // A null fileName gives false.
        if (fileName != null) {
            String filePath = Constant.SOFT_PATH;
            if (path != null) {
                filePath = filePath + File.separator + path;
            }
            File file = new File(filePath, fileName);
            if (file.exists()) {
                isExits = true;
            } else {
                String tempFileName = fileName;
                filePath = Constant.SOFT_PATH + File.separator + path;
                file = new File(filePath, tempFileName);
                if (file.exists()) {
                    isExits = true;
                } else {
                    // The last try adds a .png suffix when the name lacks one, so a name such as
                    // logo also matches logo.png.
                    if (!fileName.contains(".png")) {
                        tempFileName = tempFileName + ".png";
                        file = new File(filePath, tempFileName);
                        if (file.exists()) {
                            isExits = true;
                        }
                    }
                }
            }
        }
        return isExits;
    }

    public static void deleteSdcardFolder(String path, String fileName) {
        File file = new File(Constant.SOFT_PATH + File.separator + path,
                fileName);
        // Removes the whole folder with its contents through delFolder, and does nothing if it
        // doesn't exist.
        if (file.exists()) {
            delFolder(Constant.SOFT_PATH + File.separator + path
                    + File.separator + fileName);
        }
    }

    public static void renameFolder(String path, String fileName,
                                    String newName) {
        File file = new File(Constant.SOFT_PATH + File.separator + path,
                fileName);
        if (file.exists()) {
            // If renameTo fails the method returns and nothing is deleted; after a successful
            // rename, delFolder is run on the old name.
            if (!file.renameTo(new File(Constant.SOFT_PATH + File.separator + path,
                    newName))) {
                return;
            }
            delFolder(Constant.SOFT_PATH + File.separator + path
                    + File.separator + fileName);
        }
    }

    /**
     * 删除文件夹
     *
     * @param folderPath
     *            路径
     */
    public static void delFolder(String folderPath) {
        try {
            // The contents go first because File.delete removes a directory only when it is empty;
            // errors are printed, not thrown.
            delAllFile(folderPath); // 删除文件夹里面所有内容
            String filePath = folderPath;
            File myFilePath = new File(filePath);
            myFilePath.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除文件夹里面的所有文件
     *
     * @param path
     *            文件夹所在路径
     */
    public static boolean delAllFile(String path) {
        // Returns false for a missing path or a plain file. Otherwise it deletes each file
        // directly and each subfolder through recursion plus delFolder. The result is true only
        // when at least one subfolder was met, so a folder of plain files returns false even after
        // they are deleted.
        boolean flag = false;
        File file = new File(path);
        if (!file.exists()) {
            return flag;
        }
        if (!file.isDirectory()) {
            return flag;
        }
        String[] tempList = file.list();
        File temp = null;
        for (String aTempList : tempList) {
            // Avoids a doubled separator when path already ends with one.
            if (path.endsWith(File.separator)) {
                temp = new File(path + aTempList);
            } else {
                temp = new File(path + File.separator + aTempList);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                delAllFile(path + "/" + aTempList);// 先删除文件夹里面的文件
                delFolder(path + "/" + aTempList);// 再删除空文件夹
                flag = true;
            }
        }
        return flag;
    }

    /**
     * @param fileName 输入的zip文件名字（含路径）
     * @param outPath  解压缩到的文件夹
     */
    public static void unZipFolder(String fileName, String outPath)
            throws IOException {

        Log.i("unzip file:" + fileName);
        // Stays true unless the archive holds an entry whose name contains index.html outside any
        // help/ folder; the flag is passed on to the stream-based unZipFolder.
        boolean needFilterImgName = true;

        InputStream ais = new FileInputStream(fileName);
        ZipInputStream zipStream = new ZipInputStream(ais);
        ZipEntry zipEntry = null;
        while ((zipEntry = zipStream.getNextEntry()) != null) {
            String entryName = zipEntry.getName();
            if (entryName != null && entryName.contains("index.html")
                    && !entryName.contains("help/")) {
                needFilterImgName = false;
                ais.close();
                break;
            }
        }
        zipStream.close();


        // The first ZipInputStream was consumed and closed, and zip streams read forward only, so
        // a new stream is opened on the file for the real extraction.
        InputStream is = new FileInputStream(fileName);
        unZipFolder(is, outPath, needFilterImgName);
    }

    /**
     * 把输入流中的zip数据解压到指定文件夹
     * @param outPath 解压缩到的文件夹
     * @param is 输入流，这个流中包括目录文件和图片.
     */
    public static void unZipFolder(InputStream is, String outPath) {
        unZipFolder(is, outPath, true);
    }

    /**
     * 把输入流中的zip数据解压到指定文件夹
     * @param outPath 解压缩到的文件夹
     * @param is 输入流，这个流中包括目录文件和图片.
     */
    public static void unZipFolder(InputStream is, String outPath, boolean needFilterImgName) {

        // start feeds the elapsed time that is logged once every entry has been read.
        long start = System.currentTimeMillis();
        //1.检查解压后的目录有没有创建，没有就创建一个
        File outFolder = new File(outPath);
        if (!outFolder.exists()) {
            boolean result = outFolder.mkdirs();
            Log.e("create zip output folder[" + outPath + "]:" + result);
        }
        ZipInputStream inZip = null;

        try {
            //2.用输入流创建zip输入流
            inZip = new ZipInputStream(is);
            //3.逐个遍历zip中的条目
            ZipEntry zipEntry;
            String szName;
            while ((zipEntry = inZip.getNextEntry()) != null) {
                //4.获取文件的名字 szName
                szName = zipEntry.getName();
                if (szName.contains(" ")) {
                    Log.e(szName + " is forbidden for file name. White space should not in file name.");
                    continue;
                }
                // Skips any entry whose resolved path does not fall inside outPath: img/a.png
                // resolves to outPath/img/a.png and passes, while ../a.png resolves to outPath's
                // parent and is skipped. The added separator also rejects a sibling folder whose
                // name merely starts with outPath's name.
                if (!new File(outPath, szName).getCanonicalPath()
                        .startsWith(outFolder.getCanonicalPath() + File.separator)) {
                    Log.e(szName + " is outside of the output folder.");
                    continue;
                }
                //先创建条目所在的上层目录
                if (szName.contains(File.separator)) {
                    // Parent folders are made first because an archive may list a file before, or
                    // without, an entry for its folder.
                    String dirName = szName.substring(0, szName.lastIndexOf(File.separator));
                    File parentFolder = new File(outPath + File.separator + dirName);
                    parentFolder.mkdirs();
                }
                //执行创建一个一个的文件夹
                if (zipEntry.isDirectory()) {
                    //去掉末尾的分隔符
                    szName = szName.substring(0, szName.length() - 1);
                    //通过文件创建文件夹
                    File folder = new File(outPath + File.separator + szName);
                    folder.mkdirs();
                } else {
                    //创建空文件
                    File file = new File(outPath + File.separator + szName);
                    boolean createSuccess = false;
                    try {
                        // createNewFile returns false when the file already exists; the file is
                        // then deleted and created again so the entry is written into an empty
                        // file. An IOException here skips only this entry.
                        createSuccess = file.createNewFile();
                        if (!createSuccess) {
                            file.delete();
                            file.createNewFile();
                        }
                    } catch (IOException e) {
                        Log.e(szName + " can not unzip from zip file, please check!");
                        continue;
                    }
                    //创建输出流
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        // Copies the current entry in 1024-byte chunks. inZip.read returns -1 at
                        // the end of the entry, not of the archive, so this loop stops per entry
                        // and the outer loop moves to the next one.
                        byte[] buffer = new byte[1024];
                        int len;
                        //循环遍历
                        while ((len = inZip.read(buffer)) > 0) {
                            out.write(buffer, 0, len);
                            out.flush();
                        }
                    } finally {
                        //释放输出流
                        out.close();
                    }
                }

            }
            long end = System.currentTimeMillis();
            Log.i("unzip consume time:" + (end - start) + "ms");
        } catch (FileNotFoundException e) {
            // Errors are logged and not rethrown, so the method returns normally after a failure
            // and entries already written stay in place.
            Log.e("file unzip failure:file not found");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("file unzip failure:file io exception");
            e.printStackTrace();
        } finally {
            //解压完成了，关闭zip输入流
            if (inZip != null) {
                // Closing inZip also closes the caller's stream is.
                try {
                    inZip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
