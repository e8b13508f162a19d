/*
 * Loads localized error-code messages from a properties file on external storage and downloads
 * that file from the server when it is missing and the network is up. A lazily created singleton
 * holds the loaded Properties. initErrors records the app id, reads any file already on disk, and
 * otherwise starts getErrorCodeFile, whose callback writes the download to disk through saveFile.
 * getError looks a code up, re-decodes the stored text as UTF-8, and falls back to a generic
 * server-unreachable string. While the table is still empty, getError re-runs initErrors, so a
 * file saved earlier gets read on a later lookup.
 */
package com.garrevan.base.tools;

import android.text.TextUtils;

import com.garrevan.base.R;
import com.garrevan.base.define.Constant;
import com.garrevan.base.define.Server;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.ixritec.machtalk.http.HttpCallback;
import com.ixritec.machtalk.http.core.FileDownload;
import com.ixritec.machtalk.http.core.HttpProxy;
import com.ixritec.machtalk.http.core.ICallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 错误码信息处理类
 */
public class Errors {

    private static final String TAG = Errors.class.getSimpleName();

    /**
     * Fixed once, when the class loads; unless Global.notSupportMultiLan is set, Global.locale()
     * reads Global.context, so the context must be set before Errors is first used. A zh_CN locale
     * gives "Errorcodes_zh_CN.properties".
     */
    public static String ERROR_FILE_NAME = "Errorcodes_" + Global.locale().toString() + ".properties";
    private static Errors errors = null;

    private String appId = null;
    /**
     * getError can call initErrors again and again while the table is empty, so this counter caps
     * downloads at 10 for the life of the instance; nothing in this class resets it.
     */
    private int errorRequestCount = 0;//防止由于下载错误码文件失败而造成出现死循环
    private Properties errorsMap;

    private Errors() {
        errorsMap = new Properties();
    }

    public static Errors instance() {
        if (errors == null) {
            errors = new Errors();
        }
        return errors;
    }

    public void initErrors(String appId) {
        this.appId = appId;
        // Reads an existing file first, so lookups work without a network.
        if (FileUtil.sdcardFileExist("", ERROR_FILE_NAME)) {
            readErrors();
        }
        if (NetworkUtil.isNetworkAvailable(Global.context)) {
            // The download only happens when no file exists; a file already on disk is not
            // refreshed here.
            if (!FileUtil.sdcardFileExist("", ERROR_FILE_NAME)) {
                Log.e(TAG, "错误码文件不存在，需要下载.");
                if (errorRequestCount < 10) {
                    errorRequestCount++;
                    getErrorCodeFile();
                }
            }
        }
    }

    public void readErrors() {

        InputStream inputStream = null;
        try {
            inputStream = FileUtil.readSdcardFile("", ERROR_FILE_NAME);
            Log.i(TAG, "errorsfilename:" + ERROR_FILE_NAME);
            if (inputStream == null) {
                // If the locale-specific file cannot be opened, the zh_CN file is used instead.
                inputStream = FileUtil.readSdcardFile("", "Errorcodes_zh_CN.properties");
            }
            if (inputStream != null) {
                // load adds to or overwrites keys in the existing table and does not clear it
                // first.
                errorsMap.load(inputStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getError(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }

        if (errorsMap != null) {
            Object obj = errorsMap.get(code);
            if (obj != null) {
                try {
                    // Properties.load(InputStream) decodes bytes as ISO-8859-1, so getting those
                    // bytes back and decoding them as UTF-8 recovers the text of a UTF-8 encoded
                    // file.
                    return new String(((String) obj).getBytes("ISO-8859-1"), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "错误码转化为错误信息失败：" + e.getMessage());
                    return Util.getString(R.string.tip_server_unconnect);
                }
            }
            // An empty table means no file was loaded, so initErrors is retried to read or fetch
            // it; this call still returns the fallback string.
            if (errorsMap.size() == 0) {
                if (appId != null) {
                    initErrors(appId);
                }
            }
        }

        // Reached for an unknown code, and also when the table is empty.
        return Util.getString(R.string.tip_server_unconnect);
    }

    public String getError(int code) {
        return getError(String.valueOf(code));
    }

    public void getErrorCodeFile() {
        // On success, any old copy in Constant.SOFT_PATH is deleted and the stream is saved; any
        // exception is routed to onFailed, which only logs it.
        ICallback callback = new HttpCallback<FileDownload>() {
            @Override
            public void onSuccess(FileDownload result) {
                String fileName = result.getFileName();
                try {
                    if (FileUtil.sdcardFileExist(null, fileName)) {
                        Log.i(TAG, "文件" + fileName + "存在,删除");
                        File file = new File(Constant.SOFT_PATH + File.separator + fileName);
                        file.delete();
                    }
                    saveFile(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailed("file download fail");
                }
            }

            @Override
            public void onFailed(String error) {
                Log.e(TAG, "错误码文件下载失败 - " + error);
            }
        };

        getErrorCodeFile(Global.locale().toString(), callback);
    }

    private static void getErrorCodeFile(String locale, ICallback callback) {
        String url = Server.httpServer_V20 + "/errorcodes/file/" + locale;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("locale", locale);
        HttpProxy.instance().get(url, params, callback);
    }


    private void saveFile(FileDownload result) throws IOException {
        String fileName = result.getFileName();
        // Without a name there is no target path; the exception reaches the callback's catch.
        if (fileName == null) {
            throw new NullPointerException();
        }
        InputStream is = result.getInputStream();

        String filePath = Constant.SOFT_PATH + File.separator + fileName;
        if (FileUtil.sdcardFileExist(null, fileName)) {
            Log.i(TAG, "文件" + fileName + "存在,删除");
            File file = new File(filePath);
            file.delete();
        }
        FileOutputStream out = null;
        boolean completed = false;
        try {
            out = new FileOutputStream(new File(filePath));
            byte[] buffer = new byte[512];
            int readCount = 0;
            // Copies the body in 512-byte chunks until read returns -1.
            while ((readCount = is.read(buffer)) != -1) {
                out.write(buffer, 0, readCount);
            }
            // Closing here rather than in finally lets a close failure propagate and leaves
            // completed false; nulling out stops finally from closing the stream a second time.
            out.close();
            out = null;
            completed = true;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Removes a partial file, so the next initErrors finds no file and downloads again
            // instead of loading truncated data.
            if (!completed) {
                new File(filePath).delete();
            }
            if (is != null) {
                is.close();
            }
        }
    }


}
