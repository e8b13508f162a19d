/*
 * Packs a file or folder tree into a zip archive and unpacks an archive into a folder, and can
 * also list the names an archive contains. Unpacking from a path makes two passes over the
 * archive: a first scan decides whether entry names go through Util.getSimpleNameOfPic, then the
 * archive is reopened and extracted by the stream-based method. Extraction skips any entry whose
 * name holds a space or whose target resolves outside the output folder. Packing walks the tree
 * recursively and names entries relative to the parent of the source.
 */
package com.garrevan.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * A common tool to zip a folder or a file.
 */
public class ZipUtil {
    private static final String TAG = ZipUtil.class.getSimpleName();

    /**
     * Lists entries as File objects built from the raw entry names, so they stay relative and are
     * not tied to any folder on disk; contain_folder and contains_file pick which kinds of entry
     * are kept.
     */
    public static List<File> getFileList(String zip_name, boolean contain_folder, boolean contains_file) throws Exception {
        List<File> list_file = new ArrayList<File>();
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zip_name));
        ZipEntry zipEntry;
        String szName = "";
        while ((zipEntry = inZip.getNextEntry()) != null) {
            szName = zipEntry.getName();

            if (zipEntry.isDirectory()) {
                // strip the trailing slash from the folder name
                szName = szName.substring(0, szName.length() - 1);
                // For a folder entry such as "img/a/" the stripped name "img/a" is used.
                File folder = new File(szName);
                if (contain_folder)
                    list_file.add(folder);
            } else {
                File file = new File(szName);
                if (contains_file)
                    list_file.add(file);
            }
        }
        inZip.close();

        return list_file;
    }

    /**
     * 功能:解压缩 param  archive 文件名
     * param   decompressDir 文件目录
     */
    public static void unZipFolder(String archive, String decompressDir) throws IOException {
        Log.i(TAG, "unzip file:" + archive);
        // Filtering stays on unless the scan below finds a top-level page first.
        boolean needFilterImgName = true;
        InputStream ais = new FileInputStream(archive);
        ZipInputStream zipStream = new ZipInputStream(ais);
        ZipEntry entry = null;
        // The first matching entry decides, so entry order matters: if "design.xml" comes before a
        // qualifying "index.html", filtering stays on.
        while ((entry = zipStream.getNextEntry()) != null ) {
            String nameTemp = entry.getName();
            if (nameTemp == null) {
                continue;
            }
            else if (nameTemp.contains("design.xml")) {
                ais.close();
                break;
            }
            else if (nameTemp.contains("index.html") && !nameTemp.contains("help/")) {
                // An "index.html" outside any "help/" path turns name filtering off for the whole
                // extraction.
                needFilterImgName = false;
                ais.close();
                break;
            }
        }
        ais.close();

        // The first stream is used up and closed by the scan, so the archive is opened again; the
        // extracting method closes this new stream when it closes its ZipInputStream.
        InputStream is = new FileInputStream(archive);
        unZipFolder(is, decompressDir, needFilterImgName);
    }

    /**
     * 功能:解压缩 param  is 输入流
     * param   decompressDir 文件目录
     */
    public static void unZipFolder(InputStream is, String decompressDir) throws IOException {
        // Always extracts with name filtering on.
        unZipFolder(is, decompressDir, true);
    }

    /**
     * Extracts every entry of the stream into decompressDir, creating folders as needed and
     * overwriting existing files; with needFilterImgName each file name is first passed through
     * Util.getSimpleNameOfPic. Errors while reading the archive are logged and rethrown.
     */
    public static void unZipFolder(InputStream is, String decompressDir, boolean needFilterImgName) throws IOException
    {
        long start = System.currentTimeMillis();
        File outFolder = new File(decompressDir);
        if (!outFolder.exists()) {
            boolean res = outFolder.mkdirs();
            Log.e(TAG, "create zip output folder[" + decompressDir + "]:" + res);
        }

        ZipInputStream inZip = null;

        try
        {
            inZip = new ZipInputStream(is);
            // The canonical form of the output folder is the base that every target path is
            // compared against.
            String basePath = new File(decompressDir + File.separator).getCanonicalPath();
            ZipEntry zipEntry = null;
            String szName = "";
            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();
                // Entries whose names contain a space are skipped and not written.
                if (szName.contains(" ")) {
                    Log.e(TAG, szName + " is forbidden for file name. White space should not in file name.");
                    continue;
                }
                // An entry such as "../x" resolves outside basePath and is skipped before any
                // folder is created for it.
                if (!isInsideFolder(basePath, new File(decompressDir + File.separator + szName))) {
                    Log.e(TAG, szName + " is outside of the output folder and is skipped.");
                    continue;
                }

                // All parent folders of the entry are created here, e.g. "img/a/b.png" makes
                // decompressDir/img/a.
                if (szName.contains(File.separator)) {
                    File folder = new File(decompressDir + File.separator + szName.substring(0, szName.lastIndexOf(File.separator)));
                    folder.mkdirs();
                }
                if (zipEntry.isDirectory()) {
                    // strip the trailing slash from the folder name
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(decompressDir + File.separator + szName);
                    folder.mkdirs();
                } else {
                    if (needFilterImgName) {
                        // The new name can differ from the entry name, so the target path is
                        // checked again below.
                        szName = Util.getSimpleNameOfPic(szName);
                    }
                    File file = new File(decompressDir + File.separator + szName);
                    if (!isInsideFolder(basePath, file)) {
                        Log.e(TAG, szName + " is outside of the output folder and is skipped.");
                        continue;
                    }
                    try {
                        // createNewFile returns false when the file already exists; deleting and
                        // recreating it then leaves an empty file to write into.
                        boolean bRet = file.createNewFile();
                        if (!bRet) {
                            file.delete();
                            file.createNewFile();
                        }
                    } catch (IOException e) {
                        // A file that cannot be created is skipped, and extraction goes on with
                        // the next entry.
                        Log.e(TAG, szName + " can not unzip from zip file, please check!");
                        continue;
                    }

                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[1024];
                        int len;
                        // read returns data of the current entry only and stops at its end, so
                        // each file gets exactly its own bytes.
                        while ((len = inZip.read(buffer)) > 0) {
                            out.write(buffer, 0, len);
                            out.flush();
                        }
                    } finally {
                        out.close();
                    }
                }
            }
            Log.i(TAG, "unzip consume time:" + (System.currentTimeMillis() - start) + "ms");
        }
        catch (FileNotFoundException e)
        {
            Log.e(TAG, "file unzip failure:file not found");
            e.printStackTrace();
            throw e;
        }
        catch (IOException e)
        {
            Log.e(TAG, "file unzip failure:file io exception");
            e.printStackTrace();
            throw e;
        }
        finally
        {
            // Closing the ZipInputStream also closes the stream that was passed in.
            if (inZip != null)
            {
                try
                {
                    inZip.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Resolves target with getCanonicalPath and accepts it only if it equals basePath or starts
     * with basePath plus a separator. With base "/data/out", "/data/out/a/../b" becomes
     * "/data/out/b" and passes, while "/data/outer/b" fails because the prefix is "/data/out/".
     */
    private static boolean isInsideFolder(String basePath, File target) throws IOException {
        String path = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return path.equals(basePath) || path.startsWith(prefix);
    }

    /**
     * 压缩文件和文件夹
     *
     * @param srcFileString 要压缩的文件或文件夹
     * @param zipFileString 压缩完成的zip路径
     * @throws Exception
     */
    public static void zipFolder(String srcFileString, String zipFileString)
            throws Exception {
        //创建ZIP
        ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(zipFileString));
        // Entry names start at the source's own name: for "/sd/pics" the folder "/sd/" is the root
        // and entries look like "pics/a.png"; finish writes the archive's central directory before
        // close.
        try {
            //创建文件
            File file = new File(srcFileString);
            //压缩
            zipFiles(file.getParent() + File.separator, file.getName(), outZip);
            //完成和关闭
            outZip.finish();
        } finally {
            outZip.close();
        }
    }

    /**
     * 压缩文件
     *
     * @throws Exception
     */
    private static void zipFiles(String folderString, String fileString, ZipOutputStream zipOutputSteam)
            throws Exception {
        // With no output stream nothing is written.
        if (zipOutputSteam == null)
            return;
        // folderString stays fixed through the recursion, and fileString grows into the entry
        // name.
        File file = new File(folderString + fileString);
        if (file.isFile()) {
            // A regular file becomes one entry whose data is the file content, copied in 4096-byte
            // blocks.
            ZipEntry zipEntry = new ZipEntry(fileString);
            FileInputStream inputStream = new FileInputStream(file);
            zipOutputSteam.putNextEntry(zipEntry);
            int len;
            byte[] buffer = new byte[4096];

            while ((len = inputStream.read(buffer)) != -1) {
                zipOutputSteam.write(buffer, 0, len);
            }

            inputStream.close();
            zipOutputSteam.closeEntry();
        } else {
            //文件夹
            String fileList[] = file.list();
            //没有子文件和压缩
            if (fileList.length <= 0) {
                // An empty folder is kept in the archive as an entry whose name ends with a
                // separator.
                ZipEntry zipEntry = new ZipEntry(fileString + File.separator);
                zipOutputSteam.putNextEntry(zipEntry);
                zipOutputSteam.closeEntry();
            }
            //子文件和递归
            for (int i = 0; i < fileList.length; i++) {
                // Each child is added under its parent's entry name, e.g. "pics" plus "a.png"
                // gives "pics/a.png".
                zipFiles(folderString, fileString + File.separator + fileList[i], zipOutputSteam);
            }
        }
    }
}
