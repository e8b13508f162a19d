/*
 * Static helpers for device lists and device messages. They cover name and ownership checks
 * against DeviceManager and the current user, moving a device within an in-memory list while
 * saving each changed order number through DBUtil, and icon lookups delegated to ProductCatalog.
 * They also apply infrared-library ids from a device message to the shared IRDeviceGlobal fields
 * and the cache. The list passed to move and the IRDeviceGlobal state are shared data that these
 * methods change in place.
 */
package com.garrevan.garrevan.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.garrevan.base.ProductCatalog;
import com.garrevan.base.data.DBUtil;
import com.garrevan.base.define.Constant;
import com.garrevan.base.domain.Device;
import com.garrevan.base.manager.CacheManager;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.IRDeviceGlobal;
import com.garrevan.base.util.Log;
import com.garrevan.view.domain.Config;
import com.garrevan.view.service.ConfigManager;
import com.garrevan.garrevan.service.DeviceManager;
import com.ixritec.machtalk.MachtalkSDK;
import com.ixritec.machtalk.bean.export.User;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备操作工具类
 */
public class DeviceUtil {


    /**
     * 判断昵称是否重复
     *
     * @param nickName
     * @return true重复，false不重复
     */
    public static boolean isDeviceNameExist(String nickName) {
        return DeviceManager.instance().isNameExist(nickName);
    }

    /**
     * @Description:监测当前用户是否为设备主人
     */
    public static boolean checkIsHost(List<User> userArray) {
        // A null list, or one with no matching entry, returns false; a match needs the current
        // user's openId to equal the entry's uid and host to be 1.
        if (userArray != null) {
            for (User user : userArray) {
                // UserManager.user and its openId must be set before this is called, or the lookup
                // or the equals call throws.
                String uid = UserManager.user.getOpenId();
                if (uid.equals(user.getUid()) && user.getHost() == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Device排序
     */
    public static JSONObject move(int dis, int curIndex, List<Device> list) {
        // newIndex = curIndex - dis, so a positive dis moves toward index 0 and a negative one
        // toward the end. Zero returns null rather than an empty object, so callers must handle
        // null.
        if(dis == 0) {
            return null;
        }

        int newIndex = 0;
        JSONObject orderJson =  new JSONObject();
        newIndex = curIndex - dis;

        // Neither index is range-checked; a value outside the list makes list.get throw before
        // anything is changed.
        Device curDevice = list.get(curIndex);

        synchronized (list) {
            // The moved device takes over the order number held at its target index.
            int newNo = (list.get(newIndex)).getOrder();
            curDevice.setOrder(newNo);
            DBUtil.instance().updateDeviceOrderNo(curDevice.getId(), newNo, UserManager.user.getOpenId());

            Device d;

            // The shift assumes order values fall by one per index step. Example: orders
            // [13,12,11,10], curIndex 3, dis 2 gives newIndex 1 and newNo 12; the devices with 11
            // and 12 slide to indexes 3 and 2 as 10 and 11, and the moved device lands at index 1
            // with 12.
            try {
            /* change old index */
                if (dis > 0) {
                    for (int i = curIndex; i > newIndex; i--) {
                        d = list.get(i - 1);
                        int order = d.getOrder() - 1;
                        d.setOrder(order);

                        // Each shifted device is recorded both in the returned JSON and in the
                        // database, keyed by the current user's openId.
                        orderJson.put(d.getId(), order);
                        DBUtil.instance().updateDeviceOrderNo(d.getId(), order, UserManager.user.getOpenId());
                        list.set(i, d);
                    }
                } else {
                    // Moving toward the end mirrors this: [13,12,11,10], curIndex 0, dis -2 gives
                    // newIndex 2 and newNo 11; 12 and 11 shift to indexes 0 and 1 as 13 and 12.
                    for (int i = curIndex; i < newIndex; i++) {
                        d = list.get(i + 1);

                        int order = d.getOrder() + 1;
                        d.setOrder(order);

                        orderJson.put(d.getId(), order);
                        DBUtil.instance().updateDeviceOrderNo(d.getId(), order, UserManager.user.getOpenId());
                        list.set(i, d);
                    }
                }


                /* set new index */
                orderJson.put(curDevice.getId(), newNo);
                // The moved device is placed last, after every other slot in the range has been
                // overwritten, so the list still holds each device exactly once.
                list.set(newIndex, curDevice);

            } catch (JSONException e) {
                // A JSONException here leaves the list and the database partly updated, and the
                // partly filled orderJson is still returned.
                e.printStackTrace();
            }
        }
        return orderJson;
    }
    /*
        获取当前设备的logo
     */
    public static Bitmap getConfigBitmap(Device device){
        Config config = ConfigManager.getConfig(device.getModelId());
        if(config!=null && config.getLogo()!=null){}
        return null;
    }

    public static Drawable getModelIcon(String modelId, boolean topIcon) {
        return ProductCatalog.instance().getIcon(modelId, topIcon);
    }

    public static Bitmap getModelBitmap(String modelId, boolean topIcon) {
        return ProductCatalog.instance().getIconBitmap(modelId, topIcon);
    }

    /**
     * 处理修改红外库信息。
     * 1,套餐红外库
     *    1.1 value为“无”时，清除内存保存的sDeviceRidMap和本地缓存;
     *    1.2 红外库下载进行中时不处理;
     *    1.3 本地不存在红外库时，设置被动下载标记;
     *    1.4 本地存在且有变化时，更新缓存并发送查询，拉取最新红外数据。
     * 2,自建红外库
     *    有变化时发送查询，并保存自建红外库id。
     */
    public static void handleIRlib(Device device, JSONObject messageObj) {
        // Returns at once on a null device or message; keys with an empty name or value are
        // skipped, and keys other than the two IR ids are ignored.
        if (device == null || messageObj == null) {
            return;
        }

        String did = device.getId();
        Iterator<String> keys = messageObj.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            String rid = messageObj.optString(key);
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(rid)) {
                continue;
            }

            if (Constant.IR_KTB_AID.CURRENT_THIRD_ID.getAid().equals(key)) {
                // The NONE value clears the rid from the map and the cached ir_rcid_ entry, but
                // only when the map already holds this device.
                if (Constant.IR_KTB_AID_VALUE.CURRENT_THIRD_ID_NONE.getValue().equals(rid)) {
                    // 清除map和本地rcid缓存
                    if (IRDeviceGlobal.sDeviceRidMap.containsKey(did)) {
                        IRDeviceGlobal.sDeviceRidMap.remove(did);
                        CacheManager.remove("ir_rcid_" + did);
                    }
                } else if (!IRDeviceGlobal.sIsIRLibDownloading && !IRDeviceGlobal.sIsIRLibDownloadingPassive) {
                    // 检测是否存在本地红外库
                    boolean exist = false;
                    String fileName = rid + ".json";
                    // When the file is missing, only the passive flag is raised here; the rid is
                    // neither cached nor queried, and nothing happens at all while either download
                    // flag is already set.
                    exist = FileUtil.sdcardFileExist("IRLibrary", fileName);
                    if (!exist) {
                        // 不存在时，设置下载标记
                        IRDeviceGlobal.sIsIRLibDownloadingPassive = true; // 被动下载
                    } else {
                        // 存在时，更新缓存
                        String ridSaved = IRDeviceGlobal.sDeviceRidMap.get(did);
                        Log.i("handleIRlib", "savedRid" + ridSaved);
                        // The cache, the map and a status query are refreshed only when the rid is
                        // new for this device, so repeated messages with the same rid cause no
                        // extra queries.
                        if (ridSaved == null || !rid.equals(ridSaved)) {
                            Log.i("handleIRlib", "reset savedRid");
                            CacheManager.addCache(new String[]{"ir_rcid_" + did}, new String[]{rid});
                            IRDeviceGlobal.sDeviceRidMap.put(did, rid);
                            // 发送查询，更新红外数据
                            MachtalkSDK.getMessageManager().queryDeviceStatus(did);
                        }
                    }
                }
            } else if (Constant.IR_KTB_AID.CURRENT_SELF_ID.getAid().equals(key)) {
                // The first self-built id seen, while sSelfLibId is still null, is stored without
                // a query, and later changes trigger one. sSelfLibId is a single global value, not
                // one per device.
                if (IRDeviceGlobal.sSelfLibId != null && !rid.equals(IRDeviceGlobal.sSelfLibId)) {
                    MachtalkSDK.getMessageManager().queryDeviceStatus(did);
                }
                // 更新自建红外库
                IRDeviceGlobal.sSelfLibId = rid;
            }
        }
    }

    /**
     * Determine whether the device is a beacon based on the device did
     * @param did
     * @return
     */
    public static boolean isBeacon(String did) {
        // Only the two exact case forms of the prefix match, so a mixed-case did returns false, as
        // does null.
        return did != null && (did.startsWith("fda50693") || did.startsWith("FDA50693"));
    }
}
