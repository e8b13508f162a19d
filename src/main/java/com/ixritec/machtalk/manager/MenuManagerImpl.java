/*
 * Keeps a cache of menu definitions built from zip packages under Constant.SOFT_PATH/menu, and
 * sends menu commands to devices through MessageManagerImpl. getMenu looks in the in-memory list
 * first, then in the unpacked folder, re-extracting the zip when the folder holds fewer files than
 * the archive. It then reads cmd.json, rewrites the "actsType" layout into an "actsOpt" command
 * and caches the result. load and downLoad fetch a zip over HTTP, save it with saveFile and unpack
 * it with unMenuZip; load skips the download when the local zip's MD5 matches the expected one.
 */
package com.ixritec.machtalk.manager;

import android.text.TextUtils;

import com.ixritec.machtalk.bean.Menu;
import com.ixritec.machtalk.http.HttpCallback;
import com.ixritec.machtalk.http.core.FileDownload;
import com.ixritec.machtalk.http.core.HttpProxy;
import com.ixritec.machtalk.http.core.ICallback;
import com.ixritec.machtalk.socket.message.MenuMessage;
import com.ixritec.machtalk.util.CloudMenuHelper;
import com.ixritec.machtalk.util.Constant;
import com.ixritec.machtalk.util.Log;
import com.ixritec.machtalk.util.MachtalkSDKGlobal;
import com.ixritec.machtalk.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuManagerImpl {
    private static final String TAG = MenuManagerImpl.class.getSimpleName();
    /**
     * Eagerly created singleton returned by instance(), so every caller shares one menu cache.
     */
    private static MenuManagerImpl single = new MenuManagerImpl();

    /**
     * 在新老协议的分界点，查看MenuManagerImpl.isNewProtocol(int)方法
     */
    public static final int MAX_OLD_ID = 1077;

    /**
     * Menus already parsed, which getMenu searches linearly by id; load drops an entry whose zip
     * no longer matches the expected MD5, so the next getMenu rebuilds it.
     */
    private List<Menu> menuList = new ArrayList<Menu>();

    private void addMenu(Menu menu) {
        menuList.add(menu);
    }

    private void removeMenu(Menu menu) {
        menuList.remove(menu);
    }

    public static MenuManagerImpl instance() {
        return single;
    }

    /**
     * 检查菜谱文件夹中的文件数是否不少于zip包中的文件数
     *
     * @param menuZipName  Menu zip file name.
     */
    private static boolean checkMenuFile(String menuZipName) {
        // Returns false when the zip is absent, cannot be read, or the unpacked folder has fewer
        // files than the archive. For example, a 12-entry zip beside a folder of 10 files gives
        // false, and getMenu then re-extracts.
        String zipName = menuZipName + ".zip";
        File zipFile = new File(Constant.SOFT_PATH + File.separator + "menu",
                zipName);

        boolean result = false;
        if (zipFile.exists()) {
            ZipFile zipResult = null;
            try {
                zipResult = new ZipFile(zipFile);
                // zipfile中的文件数
                long zipFileCount = zipResult.size();
                // 解压后的文件数
                long folderFileCount = CloudMenuHelper.getFileCount(new File(
                        Constant.SOFT_PATH + File.separator + "menu",
                        menuZipName), true);

                if (zipFileCount <= folderFileCount) {
                    result = true;
                }
            } catch (ZipException e) {
                Log.e(TAG, "zip文件已损坏，或不是zip文件");
            } catch (IOException e) {
                Log.e(TAG, "读取zip文件出错");
            } finally {

                if (zipResult != null) {
                    try {
                        zipResult.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }// finally
            if (!result) {
                Log.e(TAG, "菜谱文件夹中的文件个数与压缩包中的文件数不同，需要重新解压");
            }
        }
        return result;
    }

    /**
     * Accepts the name with or without ".zip": "1200.zip" and "1200" both give the zip "1200.zip"
     * and the folder "1200". When the zip is missing it returns false and changes nothing.
     */
    private boolean unMenuZip(String menuZipName) throws Exception {
        boolean result = false;
        String zipName;
        String menuName;

        if (menuZipName.endsWith(".zip")) {
            zipName = menuZipName;
            menuName = menuZipName.substring(0,
                    menuZipName.indexOf(".zip"));
        } else {
            zipName = menuZipName + ".zip";
            menuName = menuZipName;
        }

        File zipFile = new File(Constant.SOFT_PATH + File.separator + "menu"
                + File.separator + zipName);

        if (zipFile.exists() == false
                || CloudMenuHelper.sdcardFileExist("menu", zipName) == false) {
            return result;
        }

        // Because extraction goes into a "_bak" folder first, the existing menu folder is deleted
        // only after unZipFolder returns; the rename then puts the new content under the menu's
        // own name.
        String newName = Constant.SOFT_PATH + File.separator + "menu"
                + File.separator + menuName + "_bak"; // 解压到的临时目录
        String originalName = Constant.SOFT_PATH + File.separator + "menu"
                + File.separator + zipName; // zip文件地址

        CloudMenuHelper.unZipFolder(originalName, newName);
        Log.i(TAG, "解压完成。");

        CloudMenuHelper.deleteSdcardFolder("menu", menuName);
        Log.i(TAG, "删除原文件。");

        CloudMenuHelper.renameFolder("menu", menuName + "_bak",
                menuName);
        Log.i(TAG, "移动文件。");

        result = true;

        return result;
    }

    /**
     * Reads menu/<id>/cmd.json as text; getMenu treats a null result as a missing menu.
     */
    private String getCmdJson(String id) {
        return CloudMenuHelper.readSdcardFileContent("menu" + File.separator + id, "cmd.json");
    }

    /**
     * Returns the cached menu or builds one from local files. With download true and no local zip,
     * it starts an asynchronous download and returns null, so the caller must ask again once it
     * finishes. A null or empty id that is not cached returns null.
     */
    public Menu getMenu(String id, boolean download) {
        if (checkInit() == false) {
            return null;
        }

        Menu temp = null;
        for (Menu menu : menuList) {
            if (menu.getId().equals(id)) {
                temp = menu;
                break;
            }
        }

        if (temp == null && TextUtils.isEmpty(id) == false) {
            // Ids below 1 are rejected, for example "0" gives -1 and returns null; the computed
            // value serves only this check.
            int menuId = Integer.parseInt(id) - 1;
            if (menuId < 0) {
                Log.e(TAG, "menu id[" + id + "]not found");
                return null;
            }

            // A present zip with an incomplete folder is re-extracted. With no zip and no download
            // requested, reading falls through to whatever folder is already unpacked.
            if (CloudMenuHelper.sdcardFileExist("menu", id + ".zip")) {
                if (!checkMenuFile(id)) {
                    try {
                        unMenuZip(id);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            } else if (download) {
                Log.e(TAG, "menu file [" + id + "] not found, need download");
                String url;
                // Ids above MAX_OLD_ID use the per-id command address and older ids the zip
                // address. load is given a null actsid, so it always downloads and never runs the
                // MD5 check.
                if (Integer.valueOf(id) > MAX_OLD_ID) {
                    url = "http://app.menu-service.example/cookbook/cmd/" + id;
                } else {
                    url = "http://app.menu-service.example/cookbook/download/executeZip/" + id + ".zip";
                }
                load(url, null, null, null);
                return null;
            }

            String cmdJson = getCmdJson(id);
            if (cmdJson == null) {
                Log.e(TAG, "menu [" + id + "] not found");
                return null;
            }

            // Files in the "actsType" layout become an "actsOpt" command whose id, name and total
            // come from the "acts" object. Each step maps auto, startNotice and worktime to pause,
            // notice and time. If a JSONException is thrown partway, cmdJson keeps the original
            // file text.
            if (cmdJson.contains("actsType")) {
                try {
                    JSONObject j = new JSONObject(cmdJson);
                    JSONObject actsJsons = j.optJSONObject("acts");
                    if (actsJsons == null) {
                        Log.e(TAG, "菜谱错误，请检查平台上配置的菜谱：" + cmdJson);
                        return null;
                    }
                    JSONObject acts = new JSONObject();
                    acts.put("cmd", "actsOpt");
                    acts.put("id", actsJsons.optString("actsid"));
                    acts.put("name", actsJsons.optString("name"));
                    acts.put("total", actsJsons.optString("totalStep"));
                    JSONArray actsSteps = new JSONArray();
                    JSONArray steps = actsJsons.optJSONArray("steps");
                    if (steps != null) {
                        for (int i = 0; i < steps.length(); i++) {
                            JSONObject step = steps.getJSONObject(i);
                            // For example, auto "1" gives pause "0", while "0" or a missing auto
                            // gives "1".
                            JSONObject actsStep = new JSONObject();
                            // auto的反意
                            actsStep.put(
                                    "pause",
                                    "1".equals(step.optString("auto")) ? "0"
                                            : "1");
                            actsStep.put("notice", step.optString("startNotice"));
                            actsStep.put("time", step.optString("worktime"));
                            // Each opt becomes one key from its dvid to its value, so a later
                            // duplicate dvid overwrites an earlier one. A step without an opts
                            // array gets no "opts" key at all.
                            JSONObject opts = new JSONObject();
                            JSONArray stepOpts = step.optJSONArray("opts");
                            if (stepOpts != null) {
                                for (int k = 0; k < stepOpts.length(); k++) {
                                    JSONObject opt = stepOpts.getJSONObject(k);
                                    opts.put(opt.getString("dvid"), opt.getString("value"));
                                }
                                actsStep.put("opts", opts);
                            }

                            actsSteps.put(actsStep);
                        }
                    }
                    acts.put("steps", actsSteps);
                    cmdJson = acts.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The menu is cached even when the JSON below cannot be parsed or "total" is not an
            // integer; name and step count are then simply not set.
            temp = new Menu();
            temp.setId(id);

            temp.setMenuJson(cmdJson);
            try {
                JSONObject menuJson = new JSONObject(cmdJson);
                temp.setName(menuJson.optString("name"));
                temp.setTotalStep(Integer.parseInt(menuJson.optString("total")));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            addMenu(temp);
        }
        return temp;
    }

    /**
     * 下载菜谱
     *
     * @param url        请求下载菜谱的地址
     * @param actsid     菜谱所对应的actsid
     * @param menuZipMd5 实际的菜谱zip包的md5值，为null时总是重新下载
     */
    public void load(String url, String actsid, String menuZipMd5,
                     ICallback callback) {

        if (checkInit() == false) {
            return;
        }


        // Only a non-null actsid is compared with the local copy; a null actsid, or a menu that
        // cannot be built locally, always leads to a download. A null menuZipMd5 never matches, so
        // the old entry is removed and the zip is fetched again. A match reports code 0 at once
        // without any network call.
        Menu menu = null;
        if (actsid != null) {
            menu = getMenu(actsid, false);
        }

        if (menu == null) {
            downLoad(url, callback);
        } else {
            if (!zipMd5Eq(actsid, menuZipMd5)) {
                removeMenu(menu);
                downLoad(url, callback);
            } else if (callback != null) {
                callback.onSuccess(Util.getJsonString(new String[]{"code"},
                        new Object[]{0}));
            }
        }

    }

    public void sendMenuJson(String actsId, String did) {
        if (checkInit() == false) {
            return;
        }
        sendActs(did, actsId, "send");
    }

    /**
     * One specific model id gets a direct operation with "2" and the value. Otherwise the menu
     * must be obtainable through getMenu: when m.needDevice(1) is true, value "1" starts the
     * program and any other value stops it, and other menus are sent step "1". A null did only
     * logs an error.
     */
    public void sendExecCmd(String did, String modelId, String actsid,
                            String value) {
        if (checkInit() == false) {
            return;
        }
        if (did != null) {
            if ("dqrzuh".equals(modelId)) {
                sendPost(did, "2", value);
            } else {
                Menu m = getMenu(actsid, false);
                if (m != null) {
                    if (m.needDevice(1)) {
                        if ("1".equals(value)) {
                            sendActsStart(did);
                        } else {
                            sendActsStop(did);
                        }
                    } else {
                        sendActsStep(did, "1");
                    }
                } else {
                    Log.e(TAG, "菜谱不存在，无法启动. id=" + actsid);
                }
            }
        } else {
            Log.e(TAG, "设备不存在，无法执行");
        }
    }

    public void downLoad(String url, final ICallback callback) {

        if (checkInit() == false) {
            return;
        }

        Log.i(TAG, "download menu zip, URL=" + url);
        // The handler saves the file under the menu folder and unpacks it. Any exception in either
        // step reaches the caller as code -3005, while an HTTP failure passes its message through
        // unchanged.
        ICallback downCallback = new HttpCallback<FileDownload>() {

            @Override
            public void onSuccess(FileDownload result) {
                String fileName = result.getFileName();
                try {
                    saveFile(result, "/menu", null);
                    unMenuZip(fileName);

                    if (callback != null)
                        callback.onSuccess(Util.getJsonString(
                                new String[]{"code"}, new Object[]{0}));
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "down menu zip error");
                    if (callback != null)
                        callback.onFailed("{\"code\":\"-3005\",\"msg\":\"http请求异常\"}");
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                Log.e(TAG, "down menu zip error");
                if (callback != null)
                    callback.onFailed(errorMsg);
            }

        };

        // The request is handed to HttpProxy and this method returns before the download ends, so
        // results arrive only through the callback.
        HttpProxy.instance().get(url, null, downCallback);
    }

    /**
     * A null file name throws NullPointerException before anything is written. If CloudMenuHelper
     * reports the name as already present, the stream is closed and nothing is written, yet
     * downLoad still unpacks that name.
     */
    private void saveFile(FileDownload result, String dstPath,
                          HttpCallback callback) throws IOException {
        InputStream in = result.getInputStream();
        String fileName = result.getFileName();
        long fileSize = result.getFileSize();

        if (fileName == null) {
            throw new NullPointerException();
        }

        {
            if (CloudMenuHelper.sdcardFileExist(null, fileName)) {
                Log.i(TAG, "文件" + fileName + "存在无需下载.");
                in.close();
            } else {
                String path = Constant.SOFT_PATH;
                if (dstPath == null) {
                    path += result.getFileName();
                } else {
                    // The destination folder is created when missing, and the joined path must
                    // resolve inside it; a name such as "../x.zip" resolves outside and is
                    // rejected with IOException.
                    File file = new File(path + dstPath);
                    if (!file.isDirectory()) {
                        if (!file.mkdirs()) {
                            Log.i(TAG,
                                    "Create folder failed!" + dstPath);
                            throw new IOException("Create folder failed!"
                                    + dstPath);
                        }
                    }
                    path += dstPath + File.separator + result.getFileName();
                    if (!isInsideFolder(file, new File(path))) {
                        Log.e(TAG, "Invalid file name: " + fileName);
                        throw new IOException("Invalid file name: " + fileName);
                    }
                }
                FileOutputStream out = new FileOutputStream(new File(path));
                boolean completed = false;
                try {

                byte[] buff = new byte[1024 / 2];
                long hasDownSize = 0;

                // A size of 0 is treated as 10000 bytes, which avoids dividing by zero: 2600 bytes
                // read then gives 26. Progress is reported only with a callback, which downLoad
                // does not pass, and only when it has risen by more than 5 points since the last
                // report.
                if (fileSize == 0)
                    fileSize = 10000;

                int len = 0;
                int progress = 0;
                int tempProgress = 0;
                while ((len = in.read(buff)) != -1) {
                    hasDownSize += len;
                    if (callback != null) {
                        progress = (int) ((((float) hasDownSize) / fileSize) * 100);
                        if (progress - tempProgress > 5) {
                            callback.onProgress(progress);
                            tempProgress = progress;
                        }
                    }
                    out.write(buff, 0, len);
                }
                completed = true;

                } finally {
                    out.close();
                    // A broken download leaves no partial file that a later save would keep.
                    if (!completed) {
                        new File(path).delete();
                    }
                    in.close();
                }
            }
        }
    }

    private static boolean isInsideFolder(File folder, File target)
            throws IOException {
        // The appended separator keeps a sibling with the same prefix, such as "menu2" beside
        // "menu", from counting as inside.
        String base = folder.getCanonicalPath() + File.separator;
        return target.getCanonicalPath().startsWith(base);
    }

    /**
     * Hashes the local zip and compares it with the expected value. A null local hash or a null
     * expected value counts as different, which makes load download again.
     */
    private boolean zipMd5Eq(String actsid, String menuZipMd5) {
        boolean result = true;

        File fileMd5zip = new File(Constant.SOFT_PATH + File.separator
                + "menu" + File.separator + actsid + ".zip");
        String md5 = Util.md5(fileMd5zip);// 目前的菜谱文件md5

        Log.i(TAG, "menu md5:old=" + md5 + " new=" + menuZipMd5);

        if (md5 != null && md5.equals(menuZipMd5)) {
            Log.i(TAG, "menu [" + actsid + "]MD5相同");
            result = true;
        } else {
            Log.i(TAG, "menu [" + actsid + "]MD5不相同");
            result = false;
        }

        return result;
    }

    /**
     * 获取当前步数。
     *
     * @param m        step对应的菜谱
     * @param menuJson 从机器上获取到的json格式字符串转换成的json对象
     */
    public String getRealStep(Menu m, JSONObject menuJson) {
        if (menuJson == null) {
            return "0";
        }

        String realStep = menuJson.optString("realStep", "0");

        String status = menuJson.optString("status");

        // The reported "step" is first mapped through Menu.getStepIndex. For example, status "4",
        // realStep "3" and a max index of 5 give "5"; status "2", realStep "1" and a running index
        // of 3 give "3"; status "1" keeps realStep as sent.
        if (m != null) {
            int runStepIndex = m.getStepIndex(Integer.valueOf(menuJson
                    .optString("step", "0")));
            int maxStepIndex = m.getMaxStepIndex();
            /*
             * status为4且realStep小于最大步数时，取最大步数；
             * 否则realStep小于当前运行步数时以后者为准（status为1时除外）。
             */
            if ("4".equals(status) && Integer.valueOf(realStep) < maxStepIndex) {
                realStep = String.valueOf(m.getMaxStepIndex());
            } else if (Integer.valueOf(realStep) < runStepIndex &&
                    !"1".equals(status)) {
                realStep = String.valueOf(runStepIndex);
            }
        } else {
            // Without a menu no indices are compared: status "1" keeps "0", and otherwise the raw
            // step text is returned, which is empty when "step" is absent.
            if ("0".equals(realStep) && !"1".equals(status)) {// realStep为"0"时取step
                realStep = menuJson.optString("step");
            }
        }

        return realStep;
    }

    /**
     * 根据菜谱id判断是否是新协议。
     */
    public boolean isNewProtocol(int actsId) {
        // For example, 1078 counts as new and 1077 as old.
        return actsId > MAX_OLD_ID ? true : false;
    }

    private void sendPost(String aids, String modelId, String value) {
        MessageManagerImpl.instance().opt(aids, modelId, value);
    }

    /**
     * Builds a menu message carrying the menu id and an action type; sendMenuJson passes the type
     * "send".
     */
    private void sendActs(String aids, String id, String type) {
        MenuMessage msg = new MenuMessage(aids);
        msg.setMenuId(id);
        msg.setActsType(type);

        MessageManagerImpl.instance().sendMsg(msg);
    }

    private void sendActsStart(String aids) {
        MenuMessage msg = new MenuMessage(aids);
        msg.setCmd("actsStart");

        MessageManagerImpl.instance().sendMsg(msg);
    }

    private void sendActsStop(String aids) {
        MenuMessage msg = new MenuMessage(aids);
        msg.setCmd("actsStop");

        MessageManagerImpl.instance().sendMsg(msg);
    }

    /**
     * The start, stop and step messages differ only in cmd, and only this one carries a step
     * number.
     */
    private void sendActsStep(String aids, String step) {
        MenuMessage msg = new MenuMessage(aids);
        msg.setCmd("actsStep");
        msg.setStep(step);
        MessageManagerImpl.instance().sendMsg(msg);
    }

    /**
     * getMenu, load, downLoad, sendMenuJson and sendExecCmd return early when this is false. Calls
     * made before SDK initialisation therefore do nothing, and getMenu returns null.
     */
    private boolean checkInit() {
        if (MachtalkSDKGlobal.serviceHandler == null) {
            Log.e("未初始化智城云sdk");
            return false;
        }
        return true;
    }
}
