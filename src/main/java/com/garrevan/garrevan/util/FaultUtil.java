/*
 * Turns a device's fault id array into FaultInfo objects and pushes the result into device state.
 * Text for each id comes from a faults.json file in the device's sdcard folder. The ids are joined
 * into a comma string, and the matched titles and infos are joined into one text block. Unless the
 * message is an offline one, both go to ActionUtil and XmlViewAdapter for the device held by
 * DeviceManager, and the raw array is stored as its fids status.
 */
package com.garrevan.garrevan.util;

import android.text.TextUtils;

import com.garrevan.base.FaultInfo;
import com.garrevan.base.ProductCatalog;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Log;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.garrevan.adapter.XmlViewAdapter;
import com.garrevan.garrevan.service.DeviceManager;
import com.ixritec.machtalk.bean.export.Category;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类描述：故障信息
 */

public class FaultUtil {

    private static final String TAG = FaultUtil.class.getSimpleName();

    /**
     * Returns null when the device, fids or folder is missing; otherwise it returns one FaultInfo
     * per entry of fids, in order, whether or not faults.json describes that id.
     */
    public static List<FaultInfo> initDeviceFault(Device baseDevice,boolean isWan, JSONArray fids, boolean isOfflineMsg) throws JSONException {
        List<FaultInfo> faultInfos = null;
        if (baseDevice == null)
            return faultInfos;
        if (fids == null) {
            Log.e(TAG, "Fids字段为空.");
            return faultInfos;
        }
        String did = baseDevice.getId();
        Log.i(TAG, "did=" + did);

        Category category = ProductCatalog.instance().getCategoryByCode(baseDevice.getModelId());

        // When the model's category is known, firm, product and model are copied onto the device
        // that was passed in.
        if (category != null) {
            baseDevice.setFirm(category.getFirm());
            baseDevice.setProduct(category.getProduct());
            baseDevice.setModel(category.getModel());
        }

        String folder = baseDevice.getFolderName();
        if (TextUtils.isEmpty(folder)) {
            Log.i(TAG, "FaultMessage json folder is null or \"\"");
            return faultInfos;
        }

        if (baseDevice.isLanOnline() && isWan) {
            Log.i(TAG, "消息来自服务器，但是当前设备在局域网上线，忽略该消息！");
        }

        JSONArray faultArray = null;
        // A missing faults.json leaves faultArray null, so each FaultInfo keeps only its id and
        // did; malformed content throws JSONException to the caller.
        String str = FileUtil.readSdcardFileContent(folder, "faults.json");
        if (str != null)
            faultArray = new JSONArray(str);

        faultInfos = new ArrayList<FaultInfo>();
        JSONObject item;
        FaultInfo faultInfo;
        StringBuilder faultContent = new StringBuilder();
        StringBuilder faults = new StringBuilder();
        for (int i = 0; i < fids.length(); i++) {
            faultInfo = new FaultInfo();
            // optInt turns an entry that is not a number into 0, so both the id and the joined
            // list show 0 for it.
            faultInfo.setId(String.valueOf(fids.optInt(i)));
            faultInfo.setDid(did);

            // For fids [3,5] this builds "3,5"; the comma is skipped after the last entry, so
            // there is no trailing one.
            faults.append(String.valueOf(fids.optInt(i)));
            if (i < fids.length() - 1) {
                faults.append(",");
            }
            if (faultArray != null) {
                // Every faults.json entry is scanned for every fid, so an id listed twice in that
                // file contributes its text twice.
                for (int j = 0; j < faultArray.length(); j++) {
                    item = faultArray.getJSONObject(j);
                    Log.i(TAG, "item:"+item);
                    if (faultInfo.getId() != null && faultInfo.getId().equals(item.get("id"))) {
                        if (item.has("push")) {
                            faultInfo.setPush(item.getInt("push"));
                        }
                        if (item.has("title")) {
                            faultInfo.setDescription(item.getString("title"));
                            // A title is followed by one newline and an info by two, so
                            // consecutive faults are separated by a blank line.
                            faultContent.append(item.getString("title")).append("\n");
                        }
                        if (item.has("info")) {
                            faultInfo.setInfo(item.getString("info"));
                            faultContent.append(item.getString("info")).append("\n\n");
                        }
                    }
                }
            }
            faultInfos.add(faultInfo);
        }
        // The live device from DeviceManager is updated, not baseDevice; if it is not registered
        // or the message is offline, only the list is returned.
        Device device = DeviceManager.instance().getDevice(did);
        Log.i(TAG, "faults.toString():" + faults.toString() + ",isOfflineMsg:" + isOfflineMsg);
        if (device != null && !isOfflineMsg) {
            // changeFaultInfo receives a copy holding only the id, model and online flags.
            Device d_fault = new Device();
            d_fault.setId(device.getId());
            d_fault.setModelId(device.getModelId());
            d_fault.setOnline(device.isOnline());
            d_fault.setLanOnline(device.isLanOnline());

            // An empty array gives "" and [-1] gives "-1"; both count as no fault, so status key
            // 1007 is reset to "0" and the fault text is cleared.
            if (faults.toString().isEmpty() || "-1".equals(faults.toString())) {
                ActionUtil.changeFaultInfo(d_fault, "0", "");
                XmlViewAdapter.updateStatus(device, String.valueOf(1007), "0");
                Log.i(TAG, "FaultUtil device无故障内存更新");
            }else {
                if (!faultInfos.isEmpty() ) {
                    // The joined ids go under 1007 and the collected text under 1008, the same
                    // pair that is passed to changeFaultInfo.
                    ActionUtil.changeFaultInfo(d_fault, faults.toString(), faultContent.toString());  // 同步到界面
                    XmlViewAdapter.updateStatus(device, String.valueOf(1007), faults.toString());  //更新设备数值
                    XmlViewAdapter.updateStatus(device, String.valueOf(1008), faultContent.toString());  //更新设备数值
                    Log.i(TAG, "FaultUtil故障内存更新");
                }else{
                    XmlViewAdapter.updateStatus(device, String.valueOf(1007), faults.toString());  //更新设备数值
                }
            }
            // The raw fids array replaces the fids status in every non-offline case, including the
            // no-fault case.
            device.getStatus().put("fids", fids); //更新故障参数


        }

        return faultInfos;
    }
}
