/*
 * Keeps a process-wide registry of DeviceType entries, searched by model id, and moves their
 * resource state between Normal and Loading. addDeviceType registers a device's type and starts a
 * zip download when DeviceLoadUtil.localCheck fails for its local resources. checkAllDevice walks
 * the registry and queues downloads for types whose zip is missing or whose status is neither
 * Normal nor Loading. It passes the remaining Normal types to DeviceLoadUtil.checkAllDetail. Every
 * method except getDeviceTypeList reaches the list while holding the list's own monitor.
 */
package com.garrevan.view.service;

import android.text.TextUtils;

import com.garrevan.base.domain.Device;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Log;
import com.garrevan.view.domain.DeviceType;
import com.garrevan.view.util.DeviceLoadUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceTypeManager {
    private static final String TAG = DeviceTypeManager.class.getSimpleName();
    /**
     * Shared list guarded by synchronizing on itself; get returns the first entry whose model id
     * matches.
     */
    private final List<DeviceType> deviceTypeList = new ArrayList<DeviceType>();

    private DeviceTypeManager() {
    }

    /**
     * The holder class is initialized on the first call, so the JVM's class-initialization rules
     * create the single instance lazily and only once.
     */
    public static DeviceTypeManager instance() {
        return SingleDeviceTypeManager.manager;
    }

    /**
     * Linear search; a null or empty model id returns null without taking the lock.
     */
    public DeviceType get(String modelId) {
        if (!TextUtils.isEmpty(modelId)) {
            synchronized (deviceTypeList) {
                for (DeviceType deviceType : deviceTypeList) {
                    if (modelId.equals(deviceType.getModelId())) {
                        return deviceType;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the live list, not a copy, so callers iterating it should synchronize on it as this
     * class does.
     */
    public List<DeviceType> getDeviceTypeList() {
        return deviceTypeList;
    }

    public void add(DeviceType deviceType) {
        synchronized (deviceTypeList) {
            deviceTypeList.add(deviceType);
        }
    }

    public void addDeviceType(Device device) {
        DeviceType deviceType = get(device.getModelId());
        if (deviceType == null) {
            // When resources are already present locally, the type is Normal right away. Otherwise
            // it starts as Loading, and the zip download is requested before the type is
            // registered.
            if (DeviceLoadUtil.localCheck(device.getZipFileName(),
                    device.getFolderName(), device.getModelId())) {
                deviceType = new DeviceType(device.getModelId(),
                        device.getResVer(), device.getFolderName(),
                        DeviceType.Status.Normal, false);
            } else {
                // 下载
                deviceType = new DeviceType(device.getModelId(),
                        device.getResVer(), device.getFolderName(),
                        DeviceType.Status.Loading, true);
                DeviceLoadUtil.getDeviceZip(deviceType);
            }
            add(deviceType);
        }
        // Runs for new and existing types alike, so a known type always takes the device's latest
        // resource version.
        deviceType.setVersion(device.getResVer());
    }

    /**
     * Downloads are requested while the lock is held, but checkAllDetail runs on the collected
     * list only after the lock is released.
     */
    public void checkAllDevice() {
        ArrayList<DeviceType> checkList = new ArrayList<DeviceType>();
        synchronized (deviceTypeList) {
            for (DeviceType deviceType : deviceTypeList) {
                DeviceType.Status status = deviceType.getStatus();
                if (status == DeviceType.Status.Normal) {
                    // The zip file check happens only on the first pass for a Normal type. Once
                    // checkDetail is set, later passes send the type straight to the detail check.
                    if (!deviceType.isCheckDetail()) {
                        // 条件检查
                        if (FileUtil.sdcardFileExist("",
                                deviceType.getZipFileName())) {
                            checkList.add(deviceType);
                        } else {
                            Log.e(TAG, "设备的配置压缩包不存在，直接下载！"
                                    + deviceType.getZipFileName());
                            DeviceLoadUtil.getDeviceZip(deviceType);
                            deviceType.setStatus(DeviceType.Status.Loading);
                        }
                        deviceType.setCheckDetail(true);
                    } else {
                        checkList.add(deviceType);
                    }
                } else if (status != DeviceType.Status.Loading) {
                    DeviceLoadUtil.getDeviceZip(deviceType);
                    deviceType.setStatus(DeviceType.Status.Loading);
                }
            }
        }

        DeviceLoadUtil.checkAllDetail(checkList);
    }

    /**
     * Re-runs the local check on every type that is not loading, then calls checkAllDevice, which
     * acts on the statuses this loop leaves behind.
     */
    public void reCheckDeviceTypes() {
        synchronized (deviceTypeList) {
            for (DeviceType deviceType : deviceTypeList) {
                if (deviceType.getStatus() != DeviceType.Status.Loading) {
                    if (DeviceLoadUtil.localCheck(deviceType.getZipFileName(),
                            deviceType.getFolder(), deviceType.getModelId())) {
                        deviceType.localCheck();
                    } else {
                        deviceType.clearStatus();
                    }
                }
            }
        }
        checkAllDevice();
    }

    /**
     * True only when a type is registered for the device's model id and its status is Normal; a
     * null device or an unknown model gives false.
     */
    public boolean isLoadFinished(Device d) {
        if (d != null) {
            DeviceType deviceType = get(d.getModelId());
            if (deviceType != null
                    && deviceType.getStatus() == DeviceType.Status.Normal) {
                return true;
            }
        }
        return false;
    }

    public boolean isLoading(Device d) {
        if (d != null) {
            DeviceType deviceType = get(d.getModelId());
            if (deviceType != null
                    && deviceType.getStatus() == DeviceType.Status.Loading) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unknown model ids are ignored.
     */
    public void setLoading(String modelId) {
        DeviceType deviceType = get(modelId);
        if (deviceType != null) {
            deviceType.setStatus(DeviceType.Status.Loading);
        }
    }

    public void clear() {
        synchronized (deviceTypeList) {
            deviceTypeList.clear();
        }
    }

    private static class SingleDeviceTypeManager {
        private static DeviceTypeManager manager = new DeviceTypeManager();
    }

}
