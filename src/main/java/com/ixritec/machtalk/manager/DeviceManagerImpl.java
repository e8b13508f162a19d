/*
 * Keeps one process-wide list of devices and a separate list of virtual devices behind a
 * double-checked singleton. Methods that touch the main list lock on that list object.
 * updateDeviceList reconciles it with a server-supplied list: it drops missing entries, refreshes
 * matched ones and appends new ones, and tells serviceHandler to remove or add LAN pins to match.
 * getDevice searches the main list first and then falls back to the virtual list. The virtual
 * list's methods take no lock.
 */
package com.ixritec.machtalk.manager;

import com.ixritec.machtalk.MachtalkSDK;
import com.ixritec.machtalk.bean.export.Device;
import com.ixritec.machtalk.util.MachtalkSDKGlobal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeviceManagerImpl {

    @SuppressWarnings("unused")
    final private static String TAG = DeviceManagerImpl.class.getSimpleName();

    /**
     * Volatile so that the unlocked first check in instance() never sees a partly constructed
     * object.
     */
    volatile private static DeviceManagerImpl manager = null;

    public static DeviceManagerImpl instance() {
        if (manager == null) {
            synchronized (DeviceManagerImpl.class) {
                // The second check stops two threads that both saw null from each creating an
                // instance.
                if (manager == null) {
                    manager = new DeviceManagerImpl();
                }
            }
        }
        return manager;
    }

    private DeviceManagerImpl() {
        this.deviceList = new ArrayList<Device>();
        this.virtualList = new ArrayList<Device>();
    }

    /**
     * Builds a new Device carrying only the fields set below; online and LAN flags keep the new
     * object's defaults.
     */
    private Device pasreDevice(Device dev) {
        Device device = new Device();
        device.setDid(dev.getDid());
        device.setName(dev.getName());
        device.setFirm(dev.getFirm());
        device.setProduct(dev.getProduct());
        device.setModel(dev.getModel());
        device.setModelId(dev.getModelId());
        device.setFirstShow(dev.isFirstShow());
        device.setDefault(dev.isDefault());

        device.setPid(dev.getPid());
        device.setResVer(dev.getResVer());
        device.setOrder(dev.getOrder());
        device.setLanPin(dev.getLanPin());

        return device;
    }

    private ArrayList<Device> deviceList;
    private ArrayList<Device> virtualList;

    public void addVirtualDevice(Device vDev) {
        this.virtualList.add(vDev);
    }

    public void clearVirtual() {
        this.virtualList.clear();
    }

    /**
     * Returns the first virtual device whose did matches exactly, or null.
     */
    public Device getVirtualDevice(String did) {
        for (Device d : this.virtualList) {
            if (d.getDid().equals(did))
                return d;
        }
        return null;
    }

    public void remove(String did) {
        if (did == null) {
            return;
        }
        // Removes the first device with a matching did. If that device was a gateway, it also
        // removes every sub-device whose pid equals the did.
        synchronized (this.deviceList) {
            boolean bGateway = false;
            for (Device device : deviceList) {
                if (device.getDid().equals(did)) {
                    if (device.isGateway()) {
                        bGateway = true;
                    }
                    // The break right after the removal keeps the for-each iterator from advancing
                    // over the modified list.
                    deviceList.remove(device);
                    break;
                }
            }
            if (bGateway) {
                // Sub-devices are collected first and then removed in one removeAll, because
                // removing inside the loop would make the iterator throw
                // ConcurrentModificationException.
                List<Device> delList = new ArrayList<Device>();
                for (Device device : deviceList) {
                    if (device.isSubDevice() && device.getPid().equals(did)) {
                        delList.add(device);
                    }
                }
                deviceList.removeAll(delList);
            }
        }
    }

    public void clear() {
        synchronized (deviceList) {
            deviceList.clear();
        }
    }

    public void setDeviceList(ArrayList<Device> deviceList) {
        synchronized (this.deviceList) {
            // The given list's entries are copied into the stored list, so later changes the caller
            // makes to the given list do not show up here.
            this.deviceList.clear();
            this.deviceList.addAll(deviceList);
        }
    }

    public ArrayList<Device> getDeviceList() {
        synchronized (this.deviceList) {
            // The clone is shallow: the returned list is new, but its Device objects are the
            // stored ones, so changing a returned device changes the stored one.
            return (ArrayList<Device>) this.deviceList.clone();
        }
    }

    /**
     * 获取所有DeviceList中名称匹配的device
     *
     * @param deviceName 设备名称
     * @return 名称匹配的设备列表
     */
    public ArrayList<Device> getDeviceList(String deviceName) {
        // The local list shadows the field. Names must match exactly, and no match gives an empty
        // list.
        ArrayList<Device> deviceList = new ArrayList<Device>();
        synchronized (this.deviceList) {
            for (Device device : this.deviceList) {
                if (device.getName().equals(deviceName)) {
                    deviceList.add(device);
                }
            }
            return deviceList;
        }
    }

    /**
     * Looks only at the main list; virtual devices are not counted.
     */
    public boolean empty() {
        synchronized (deviceList) {
            return deviceList.size() == 0;
        }
    }

    public Device getDevice(String did) {
        Device device = null;
        // A null did returns before taking the lock.
        if (did == null) {
            return null;
        }
        synchronized (this.deviceList) {
            for (Device dev : this.deviceList) {
                // The main list is matched case-insensitively, the virtual list below exactly.
                if (dev.getDid().equalsIgnoreCase(did)) {
                    device = dev;
                    break;
                }
            }
        }
        if (device == null) {
            for (Device dev : virtualList) {
                if (dev.getDid().equals(did)) {
                    device = dev;
                    break;
                }
            }
        }
        return device;
    }

    public Device getNext(Device curDevice) {
        synchronized (this.deviceList) {
            int index = this.deviceList.indexOf(curDevice);
            // Wraps around: with 3 devices, index 2 gives get(0). A device not in the list gives
            // index -1, which is below size-1, so the first device is returned.
            if (index < this.deviceList.size() - 1)
                return this.deviceList.get(index + 1);
            else
                return this.deviceList.get(0);
        }
    }

    public Device getPre(Device curDevice) {
        synchronized (this.deviceList) {
            int index = this.deviceList.indexOf(curDevice);
            // Wraps around: index 0 in a 3-device list gives get(2). A device not found (-1) also
            // yields the last device.
            if (index > 0)
                return this.deviceList.get(index - 1);
            else
                return this.deviceList.get(this.deviceList.size() - 1);
        }
    }

    public boolean queryDeviceByType(String modelId) {
        synchronized (this.deviceList) {
            for (Device device : deviceList) {
                if (device.getModelId().equals(modelId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 更新SDK中保存的deviceList
     *
     * @param newDevices 服务器返回的deviceList
     */
    public void updateDeviceList(List<Device> newDevices) {
        // Devices to drop are gathered here and removed after the loop, so the list is never
        // changed while it is being iterated.
        List<Device> delDevice = new ArrayList<Device>();

        synchronized (this.deviceList) {
            //1.SDK中内容:deviceList
            //1.1 删除之前存在的列表中但是没有出现在服务器返回的列表的设备
            for (Device device : this.deviceList) {
                boolean del = true;
                for (Device newDev : newDevices) {
                    if (newDev.getDid().equals(device.getDid())) {
                        // Matched devices take their online state from the server copy.
                        if (newDev.isOnline())
                            device.setOnline(1);
                        else
                            device.setOnline(0);
                        del = false;
                        break;
                    }
                }
                if (del) {
                    delDevice.add(device);
                    // The LAN pin of each dropped device is removed alongside it.
                    MachtalkSDKGlobal.serviceHandler.removeLanpin(device.getDid());
                }
            }
            this.deviceList.removeAll(delDevice);
            //1.2 更新要显示的东西
            for (Device device : newDevices) {
                // getDevice locks the same list again, which works because Java monitors are
                // reentrant. It also checks the virtual list, so a did found only there updates
                // that virtual device instead of being added.
                Device dev = getDevice(device.getDid());

                // Any nonzero value counts as LAN online. For a new device, the value 2 also sets
                // isOld.
                int online = MessageManagerImpl.instance().isDeviceLanOnline(device.getDid());
                if (dev != null) {
                    // 找到了,刷新需要显示的内容
                    dev.setLanOnline(online != 0);
                    dev.setName(device.getName());
                    dev.setLanPin(device.getLanPin());
                    dev.setResVer(device.getResVer());
                    dev.setPid(device.getPid());
                    dev.setOrder(device.getOrder());
                    // Devices already known always get firstShow false on refresh.
                    dev.setFirstShow(false);
                } else {
                    // SDK中没有device，需加入deviceList
                    device.setLanOnline(online != 0);
                    device.setIsOld(online == 2);
                    // The server's own Device object is stored, not a copy, and its LAN pin is
                    // registered.
                    this.deviceList.add(device);
                    MachtalkSDKGlobal.serviceHandler.addLanpin(device.getDid(), device.getLanPin());
                }
            }
        }
    }

    public void queryAllDevStatus() {
        synchronized (this.deviceList) {
            for (Device d : deviceList) {
                // Sends one status query for each device marked online, while holding the list
                // lock.
                if (d.isOnline())
                    MachtalkSDK.getMessageManager()
                               .queryDeviceStatus(d.getDid());
            }
        }
    }

    public void sortDeviceByOrderNo() {
        synchronized (this.deviceList) {
        // Sorts a copied array in descending order: orders 1, 5, 3 become 5, 3, 1. Arrays.sort on
        // objects is stable, so devices with equal order keep their current relative position.
        Device[] sort = new Device[deviceList.size()];
        this.deviceList.toArray(sort);
        // 按order降序排列
        Arrays.sort(sort, new Comparator<Device>() {

            @Override
            public int compare(Device lhs, Device rhs) {
                int ret = 0;
                if (lhs.getOrder() > rhs.getOrder()) {
                    ret = -1;
                } else if (lhs.getOrder() < rhs.getOrder()) {
                    ret = 1;
                }
                return ret;
            }
        });
            // The list is refilled in place rather than replaced, because the other methods lock
            // on this list object.
            this.deviceList.clear();
            Collections.addAll(deviceList, sort);
        }
    }
}
