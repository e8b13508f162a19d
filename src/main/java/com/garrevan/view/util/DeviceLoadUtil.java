/*
 * Keeps per-device configuration packages under Constant.SOFT_PATH in step with the server and
 * loads their language and config resources. At startup, localCheck prunes older zips, checks that
 * the unpacked folder matches its zip, and re-unpacks if not. checkAllDetail asks the server for
 * each model's MD5. compareMd5 starts getDeviceZip for any model whose local zip differs, and that
 * path goes through saveFile, unZipConfig and finally loadFinished. That last step sets the
 * DeviceType status that callers watch, while download progress is written to the same object.
 */
package com.garrevan.view.util;

import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.Constant;
import com.garrevan.base.define.Server;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.base.util.ZipUtil;
import com.garrevan.view.domain.DeviceType;
import com.garrevan.view.service.ConfigManager;
import com.garrevan.view.service.I18nManager;
import com.ixritec.machtalk.bean.export.Custom;
import com.ixritec.machtalk.http.HttpCallback;
import com.ixritec.machtalk.http.core.FileDownload;
import com.ixritec.machtalk.http.core.HttpProxy;
import com.ixritec.machtalk.http.core.ICallback;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceLoadUtil {

    /**
     * Log tag shared by every message in this class.
     */
    private static final String TAG = DeviceLoadUtil.class.getSimpleName();

    // 检测文件的完整性，parent:设备文件夹，zipName：压缩包名称
    public static boolean checkFile(String parent, String zipName) {
        // Stays false for a missing zip, a failed read, or a folder holding fewer files than the
        // zip has entries.
        boolean isOk = false;
        File zip = new File(Constant.SOFT_PATH + File.separator
                + zipName);
        if (zip.exists()) {

            ZipFile zipFile = null;
            try {
                zipFile = new ZipFile(zip);
                // ZipFile.size counts every entry in the archive, so a zip of 12 entries needs at
                // least 12 counted files in the folder to pass.
                long count = zipFile.size();
                long folderCount = FileUtil.getFileCount(new File(
                        Constant.SOFT_PATH + File.separator + parent), true);

                if (count <= folderCount) {
                    isOk = true;
                }
            } catch (ZipException e) {
                Log.e(TAG, "zip文件已损坏，或不是zip文件:" + zipName);
                // A corrupt or unreadable zip is removed, so a later localCheck sees no zip and
                // returns false instead of unpacking it again.
                zip.delete();
            } catch (IOException e) {
                Log.e(TAG, "读取zip文件出错:" + zipName);
                zip.delete();
            } finally {
                if (null != zipFile) {
                    try {
                        zipFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!isOk) {
                Log.e(TAG, "文件夹中的文件个数与压缩包中的文件数不同，需要重新解压");
            }
        }
        return isOk;
    }

    /**
     * Only plain files in SOFT_PATH itself are examined, and subfolders are left alone.
     */
    private static void deleteOldVersionZip(String parent, final String zipName) {
        // 获取SOFT_PATH目录下所有的文件列表
        File file = new File(Constant.SOFT_PATH);
        File files[] = file.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    // A zip belongs to the folder named by the text before its last "_". Only
                    // the current zipName is kept.
                    int sep = f.getName().lastIndexOf("_");
                    // With parent "lamp" and zipName "lamp_3.zip", the file "lamp_2.zip" is
                    // deleted, while "lampx_2.zip" (prefix "lampx") and "lamp_3.zip" stay.
                    if (sep > 0 && f.getName().substring(0, sep).equals(parent)) {
                        if (!f.getName().equals(zipName)) {
                            Log.i(TAG, "delete old version zip:" + f.getName());
                            f.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true when the zip exists and is either intact, with resources loaded at once, or
     * being unpacked again on a background thread. It returns false when the zip is missing, or
     * when it is damaged and absent from the card.
     */
    public static boolean localCheck(final String zipName,
            final String folder, final String modelId) {
        boolean needCheckDetail = false;

        // delete old version zip package
        deleteOldVersionZip(folder, zipName);

        // 检测压缩包
        File zip = new File(Constant.SOFT_PATH + File.separator + zipName);
        if (zip.exists()) {

            // 检测压缩包中的内容是否完整
            if (checkFile(folder, zipName)) {
                // 压缩文件正确
                needCheckDetail = true;
                // 加载多语言资源文件
                I18nManager.loadResource(modelId, folder);
                // 加载设备配置文件
                ConfigManager.loadConfig(modelId, folder);
            } else {
                // 压缩文件不正确，需要重新解压
                // 如果SDcard中存在文件，则进行解压
                if (FileUtil.sdcardFileExist("", zipName)) {
                    // Unzip devices configuration files
                    new Thread("UnzipThread") {
                        public void run() {
                            try {
                                // Unpacking into folder + "_bak" first means the live folder is
                                // deleted and replaced only after the whole archive was extracted;
                                // an IOException here leaves the old folder in place.
                                ZipUtil.unZipFolder(Constant.SOFT_PATH
                                        + File.separator + zipName,
                                        Constant.SOFT_PATH + File.separator
                                                + folder + "_bak");
                                Log.i(TAG, "解压完成。");

                                FileUtil.deleteSdcardFolder("", folder);
                                Log.i(TAG, "删除原文件。");

                                FileUtil.renameFolder("", folder + "_bak",
                                        folder);
                                Log.i(TAG, "移动文件。");

                                // index.html gets an absolute script path turned relative, so the
                                // page finds js/machtalk_ws_sdk.js inside its own device folder.
                                String html = FileUtil.readSdcardFileContent(
                                        folder, "index.html");
                                if (html != null) {
                                    html = html
                                            .replace("/js/machtalk_ws_sdk.js",
                                                    "js/machtalk_ws_sdk.js");
                                    FileUtil.writeSdcardFile(folder,
                                            "index.html", html);
                                }

                                // 加载多语言资源文件
                                I18nManager.loadResource(modelId, folder);
                                // 加载设备配置文件
                                ConfigManager.loadConfig(modelId, folder);

                                Log.i(TAG, "设备配置压缩包解压完成！");
                            } catch (IOException e) {
                                Log.e(TAG, e.getMessage());
                            }
                        };
                    }.start();

                    // Set before the thread finishes, so a true result does not mean the resources
                    // are already loaded.
                    needCheckDetail = true;
                }
            }
        }
        return needCheckDetail;
    }

    /** 查询多个设备的MD5是否与本地已有的配置文件相同 */
    public static void checkAllDetail(ArrayList<DeviceType> models) {
        // An empty or null list sends no request.
        if (models != null && models.size() != 0) {
            ICallback callback = new HttpCallback<Custom>() {

                @Override
                public void onSuccess(Custom result) {

                    try {
                        JSONObject json = new JSONObject(result.getContent());
                        if (!json.has("models")) {
                            Log.e(TAG, "请求多个设备MD5值返回结果异常.");
                            return;
                        }
                        // The returned array is matched to the request by position: models.get(i)
                        // is compared with md5s.getString(i).
                        JSONArray md5s = json.getJSONArray("models");
                        if (md5s == null || md5s.length() <= 0) {
                            Log.e(TAG, "请求多个设备MD5值返回结果异常.");
                            return;
                        }

                        // A count mismatch skips every comparison, so no model is refreshed from
                        // this reply.
                        if (md5s.length() != models.size()) {
                            Log.e(TAG, "查询所有设备MD5请求与返回结果的MD5个数不同");
                        } else {
                            for (int i = 0; i < models.size(); i++) {
                                compareMd5(models.get(i), md5s.getString(i));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String result) {
                    Log.e(TAG, "请求所有设备Md5失败 - " + result);
                }
            };

            String url = Server.open_api_baseApp + "/config/md5/"
                    + AppConfig.APP_ID;
            Map<String, Object> params = new HashMap<String, Object>();
            // The same map carries the locale under "need_login", the comma-joined model IDs and
            // the app ID.
            params.put("need_login", Global.locale().toString());
            StringBuilder m = new StringBuilder();
            for (DeviceType dt : models) {
                m.append(dt.getModelId()).append(",");
            }
            // Drops the trailing comma: models A and B give "A,B". The list is non-empty here, so
            // a comma always exists.
            m.deleteCharAt(m.length() - 1);
            params.put("models", m.toString());
            params.put("appId", AppConfig.APP_ID);
            HttpProxy.instance().post(url, params, callback);
        }

    }

    /**
     * The single place where a load attempt's outcome becomes DeviceType state; every path through
     * getDeviceZip and unZipConfig that ends in success or failure arrives here.
     */
    public static void loadFinished(DeviceType device, boolean success) {
        if (success) {
            // 加载多语言资源文件
            I18nManager.loadResource(device.getModelId(), device.getFolder());
            // 加载设备配置文件
            ConfigManager.loadConfig(device.getModelId(), device.getFolder());
            device.setStatus(DeviceType.Status.Normal);
        } else {
            // Clearing checkDetail alongside status None marks the device as not loaded.
            device.setCheckDetail(false);
            device.setStatus(DeviceType.Status.None);
        }
    }

    public static void compareMd5(DeviceType deviceType, String md5) {
        File file = new File(Constant.SOFT_PATH + File.separator
                + deviceType.getZipFileName());
        // A null hash, as for a missing file, counts as a mismatch and triggers a download.
        String fileMd5 = Util.md5(file);
        if (fileMd5 != null && fileMd5.equals(md5)) {
        } else {
            Log.e(TAG, "设备[" + deviceType.getFolder() + "]的配置信息有有变动，需要重新下载！" + fileMd5
                    + "   " + md5);
            // Runs on the caller's thread, so each changed model in checkAllDetail's loop adds
            // getDeviceZip's 100 ms pause.
            getDeviceZip(deviceType);
        }
    }

    /**
     * 解压设备配置压缩包
     */
    public static void unZipConfig(DeviceType device, String zipName) {

        // 如果SDcard中存在文件，则进行解压
        if (!FileUtil.sdcardFileExist("", zipName)) {
            // A missing zip ends the attempt as a failure right away.
            Log.e(TAG, zipName + "不存在！");
            DeviceLoadUtil.loadFinished(device, false);
        } else {
            Log.e(TAG, "zipName:" + zipName);
            if (zipName.contains("_")) {
                // The target folder is the name up to the last underscore: "lamp_3.zip" unpacks
                // into "lamp".
                String parent = zipName.substring(0, zipName.lastIndexOf("_"));
                try {
                    // If the device folder already exists, the same "_bak" then rename swap as in
                    // localCheck replaces it; otherwise the zip is unpacked straight into its
                    // final folder.
                    if (FileUtil.sdcardFileExist("", device.getFolder())) {
                        ZipUtil.unZipFolder(Constant.SOFT_PATH + File.separator
                                + zipName, Constant.SOFT_PATH + File.separator
                                + parent + "_bak");
                        Log.i(TAG, "解压完成。" + zipName);

                        FileUtil.deleteSdcardFolder("", parent);
                        Log.i(TAG, "删除原文件。");

                        FileUtil.renameFolder("", parent + "_bak", parent);
                        Log.i(TAG, "移动文件。");

                        String html = FileUtil.readSdcardFileContent(
                                device.getFolder(), "index.html");
                        if (html != null) {
                            html = html.replace("/js/machtalk_ws_sdk.js",
                                    "js/machtalk_ws_sdk.js");
                            FileUtil.writeSdcardFile(device.getFolder(),
                                    "index.html", html);
                        }
                    } else {
                        long startTime = System.currentTimeMillis();
                        ZipUtil.unZipFolder(Constant.SOFT_PATH + File.separator
                                + zipName, Constant.SOFT_PATH + File.separator
                                + parent);
                        Log.i(TAG,
                                "设备["
                                        + device.getFolder()
                                        + "]配置压缩包解压完成！用时："
                                        + (System.currentTimeMillis() - startTime)
                                        + "ms");
                    }
                    // Resources are loaded only after the files are in their final folder.
                    DeviceLoadUtil.loadFinished(device, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "设备[" + device.getFolder() + "]的配置压缩包解压失败！");

                    DeviceLoadUtil.loadFinished(device, false);
                }
            }
        }
    }

    /**
     * The pause happens before the null check, so even a null device costs 100 ms.
     */
    public static void getDeviceZip(final DeviceType device) {
        // 请求前短暂延时
        try {
            Thread.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        if (device == null) {
            return;
        }
        // The model ID appears both in the path and as the "model" parameter.
        String url = Server.open_api_baseApp + "/config/" + device.getModelId()
                + "/" + AppConfig.APP_ID;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("need_login", "");
        params.put("model", device.getModelId());
        params.put("appId", AppConfig.APP_ID);
        params.put("need_uid", "");

        ICallback callback = new HttpCallback<FileDownload>() {

            @Override
            public void onSuccess(FileDownload result) {
                try {
                    // The download is written synchronously before unpacking. The callback only
                    // forwards progress to the device. An IOException skips unZipConfig and
                    // marks the device as failed.
                    saveFile(result, null, new HttpCallback<Integer>() {

                        @Override
                        public void onSuccess(Integer result) {

                        }

                        @Override
                        public void onFailed(String result) {

                        }

                        @Override
                        public void onProgress(int percent) {
                            // Progress reaches the device object as saveFile reports it, at most
                            // once per six-point step.
                            device.setPercent(percent);
                        }
                    });
                    String fileName = result.getFileName();
                    Log.i(TAG, "设备资源文件" + device.getFolder()
                            + "下载成功，准备解压...");
                    // fileName is the server-supplied name saved by saveFile; unZipConfig derives
                    // the folder from it.
                    DeviceLoadUtil.unZipConfig(device, fileName);
                } catch (IOException e) {
                    e.printStackTrace();
                    DeviceLoadUtil.loadFinished(device, false);
                }
            }

            @Override
            public void onFailed(String result) {
                // Transport failures mark the device failed before logging.
                DeviceLoadUtil.loadFinished(device, false);
                Log.e(TAG, "设备资源文件" + device.getFolder() + "下载失败 - " + result);
            }
        };
        HttpProxy.instance().get(url, params, callback);
    }

    /**
     * Writes the download to SOFT_PATH, or to SOFT_PATH/subPath when subPath is non-null, under
     * the name the server supplied. Progress is reported through callback, and the input stream is
     * closed on every path that returns or throws IOException.
     */
    private static void saveFile(FileDownload fileDownload, String subPath,
            HttpCallback<Integer> callback) throws IOException {
        InputStream input = fileDownload.getInputStream();
        String fileName = fileDownload.getFileName();
        long fileSize = fileDownload.getFileSize();

        if (fileName == null) {
            throw new NullPointerException();
        }
        String folderPath = Constant.SOFT_PATH + File.separator;
        if (subPath != null) {
            folderPath += subPath + File.separator;
        }
        String filePath = folderPath + fileName;
        // The name is resolved against the folder before anything is written, so a name such as
        // "../x.zip" that resolves outside the folder is refused.
        if (!isInsideFolder(new File(folderPath), new File(filePath))) {
            input.close();
            throw new IOException("Invalid file name:" + fileName);
        }
        // An existing file with the same name is deleted first, so the download always starts from
        // an empty file.
        if (!FileUtil.sdcardFileExist(folderPath, fileName)
                || new File(filePath).delete()) {
            File folder = new File(folderPath);
            if (!folder.isDirectory() && !folder.mkdirs()) {
                Log.i(TAG, "Create folder failed!" + subPath);
                throw new IOException("Create folder failed!" + subPath);
            }

            File file = new File(filePath);
            FileOutputStream output = new FileOutputStream(file);
            byte[] buffer = new byte[512];
            int count;
            long readBytes = 0;

            int percent = 0;
            int oldPercent = percent;

            // Without a known size, 10000 is used as the divisor so the percentage can still be
            // computed without dividing by zero.
            if (fileSize == 0) {
                fileSize = 10000;
            }
            try {
                while ((count = input.read(buffer)) != -1) {
                    readBytes += count;
                    if (callback != null) {
                        // With fileSize 20000 and 512-byte reads, percent is 2 after 1024 bytes. A
                        // report fires only once percent exceeds the last reported value by more
                        // than 5, so the first report comes at 6.
                        percent = (int) (readBytes * 1.0f / fileSize * 100);
                        if ((percent - oldPercent) > 5) {
                            callback.onProgress(percent);
                            oldPercent = percent;
                        }
                    }
                    output.write(buffer, 0, count);
                }
                output.close();
            } catch (IOException e) {
                // On a read or write error both streams are closed, the partial file is removed
                // and the error is rethrown, which getDeviceZip turns into a failed load.
                closeQuietly(output);
                closeQuietly(input);
                file.delete();
                throw e;
            }
        } else {
            Log.i(TAG, "文件" + fileName + "存在,删除");
            File file = new File(filePath);
            file.delete();
        }
        input.close();
    }

    /**
     * Close errors are only printed, so they cannot replace the exception saveFile is about to
     * rethrow.
     */
    private static void closeQuietly(Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static boolean isInsideFolder(File folder, File file)
            throws IOException {
        // Canonical paths resolve ".." and links before the prefix test.
        String base = folder.getCanonicalPath();
        // The trailing separator keeps a sibling such as "/softX/a" from matching base "/soft".
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

}
