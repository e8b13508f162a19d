/*
 * Keeps the in-memory list of the user's devices. initDevice loads it from the local database,
 * then updateDeviceList and addDevice reconcile it against the SDK's device list and write changes
 * back to the database. deviceList is guarded by synchronizing on the list itself. virtualList is
 * not locked and getDevice only searches it as a fallback. Registered observers are notified after
 * some changes, in several places while the list lock is still held. initDevice and the reconcile
 * methods read UserManager.user's uid, so a user must be set before they run.
 */
package com.garrevan.garrevan.service;

import android.content.ContentValues;

import com.garrevan.base.ProductCatalog;
import com.garrevan.base.data.DBUtil;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.IRDeviceGlobal;
import com.garrevan.base.util.Log;
import com.garrevan.view.domain.DeviceType;
import com.garrevan.view.service.DeviceTypeManager;
import com.garrevan.view.service.ViewManager;
import com.garrevan.view.util.DeviceLoadUtil;
import com.garrevan.garrevan.adapter.XmlViewAdapter;
import com.garrevan.garrevan.util.DeviceUtil;
import com.garrevan.garrevan.util.UserManager;
import com.garrevan.garrevan.util.Utils;
import com.ixritec.machtalk.MachtalkSDK;
import com.ixritec.machtalk.bean.export.Category;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManager {
	private static final String TAG = DeviceManager.class.getSimpleName();
	// 设备列表变化的观察者
	private List<DeviceListChangedObserver> deviceListChangedObserverList = new ArrayList<DeviceListChangedObserver>();
	// 设备列表
	private List<Device> deviceList = new ArrayList<Device>();
	/**
	 * Holds devices given to addVirtualDevice, kept apart from deviceList and never written to the
	 * database here; reached only through getVirtualDevice, getDevice's fallback and clearVirtual.
	 */
	private List<Device> virtualList = new ArrayList<Device>();

	/**
	 * Private so the holder class below creates the only instance.
	 */
	private DeviceManager() {

	}

	/**
	 * Holder idiom: the instance is built on the first call to instance(), and JVM class
	 * initialization guarantees it is built once even with concurrent callers.
	 */
	private static class SingleDeviceManager {
		private static DeviceManager manager = new DeviceManager();
	}

	public static DeviceManager instance() {
		return SingleDeviceManager.manager;
	}

	/**
	 * Rebuilds deviceList from the database rows of the current user, enriching each copy with
	 * catalog data and dropping devices whose model type is neither registered nor available as
	 * local resources.
	 */
	public void initDevice() {
		Log.i(TAG, "初始化本地设备列表");
		DBUtil.instance().getLocalGroupList(UserManager.user.getUid());
		List<Device> devicesArray = DBUtil.instance().getDevice(UserManager.user.getUid());
		synchronized (deviceList) {
			deviceList.clear();
			// Observers see the emptied list first, then get one more notification per device
			// processed below.
			notifyDeviceListChanged();
			for (Device d : devicesArray) {
				Device device = pasreDevice(d);
				// Beacon devices get no status from elsewhere, so they are marked online and given
				// a locally built status object with from set to the device id and cmd set to
				// post.
				if(DeviceUtil.isBeacon(device.getId())) {
					device.setOnline(true);
					JSONObject status = new JSONObject();
					JSONObject as = new JSONObject();
					try {
						as.put("101", 0);
						as.put("102", -1);
						status.put("as", as);
						status.put("from", device.getId());
						status.put("cmd", "post");
						device.setStatus(status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// When the model code is unknown to the catalog, firm, product and model keep the
				// values copied from the database row.
				Category category = ProductCatalog.instance().getCategoryByCode(device.getModelId());
				if(category != null){
					device.setFirm(category.getFirm());
					device.setProduct(category.getProduct());
					device.setModel(category.getModel());
				}
				DeviceType deviceType = DeviceTypeManager.instance().get(device.getModelId());
				// A model with no registered type is kept only if its resources pass the local
				// check; its type is then registered with Normal status, so later devices of the
				// same model take the else branch directly.
				if(deviceType == null) {
					if(DeviceLoadUtil.localCheck(device.getZipFileName(), device.getFolderName(), device.getModelId())) {
						deviceList.add(device);
						DeviceType type = new DeviceType(device.getModelId(), device.getResVer(), device.getFolderName(), DeviceType.Status.Normal, false);
						type.setFolder(device.getFolderName());
						DeviceTypeManager.instance().add(type);
					}
				}else{
					deviceList.add(device);
				}
				notifyDeviceListChanged();
			}
		}
		// Runs after the lock is released, over the list just built.
		IRDeviceGlobal.loadDeviceIRLibrary(deviceList);
	}

	/**
	 * Copies the listed fields into a fresh Device; anything not copied, such as online state or
	 * status, starts at the Device defaults.
	 */
	private Device pasreDevice(Device device) {
		Device tmp = new Device();
		tmp.setId(device.getId());
		tmp.setName(device.getName());
		tmp.setFirm(device.getFirm());
		tmp.setProduct(device.getProduct());
		tmp.setModel(device.getModel());
		tmp.setModelId(device.getModelId());
		tmp.setFirstShow(device.isFirstShow());
		tmp.setDefault(device.isDefault());
		tmp.setPid(device.getPid());
		tmp.setResVer(device.getResVer());
		tmp.setOrder(device.getOrder());
		tmp.setLanPin(device.getLanPin());
		return tmp;
	}

	public void addVirtualDevice(Device device) {
		virtualList.add(device);
	}

	/**
	 * Clears each virtual device's views before emptying the list; observers are not notified.
	 */
	public void clearVirtual() {
		for (Device device : virtualList) {
			ViewManager.clearView(device);
		}
		virtualList.clear();
	}

	/**
	 * Exact, case-sensitive id match; returns null when nothing matches.
	 */
	public Device getVirtualDevice(String did) {
		Device device = null;
		for (Device lst : virtualList) {
			if (lst.getId().equals(did)) {
				device = lst;
				break;
			}
		}
		return device;
	}

	/**
	 * Replaces the contents without notifying observers.
	 */
	public void setDeviceList(ArrayList<Device> list) {
		synchronized (deviceList) {
			deviceList.clear();
			deviceList.addAll(list);
		}
	}

	/**
	 * ArrayList.clone gives a shallow copy, so callers can iterate without the lock while still
	 * sharing the same Device objects.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<Device> getDeviceList() {
		synchronized (deviceList) {
			return (ArrayList<Device>) ((ArrayList<Device>) deviceList).clone();
			
		}
	}
	
	/**
	 * Exact name match; returns an empty list when none match.
	 */
	public ArrayList<Device> getDeviceList(String deviceName) {
		ArrayList<Device> devices = new ArrayList<>();
		synchronized (deviceList) {
			for(Device device: deviceList){
				if(device.getName().equals(deviceName)){
					devices.add(device);
				}
			}
			return devices;
		}
	}
	
	public boolean empty() {
		synchronized (deviceList) {
			return deviceList.size() == 0;
		}
	}

	/**
	 * deviceList is matched ignoring case, while the virtualList fallback needs an exact match; a
	 * null id returns null at once.
	 */
	public Device getDevice(String did) {
		if (did == null) {
			return null;
		}
		Device device = null;
		synchronized (deviceList) {
			for (Device dev : deviceList) {
				if (dev.getId().equalsIgnoreCase(did)) {
					device = dev;
					break;
				}
			}
		}
		if (device == null) {
			for (Device dev : virtualList) {
				if (dev.getId().equals(did)) {
					device = dev;
					break;
				}
			}
		}
		return device;
	}

	/**
	 * Wraps around: with 3 devices, the one at index 2 yields index 0, and a device not in the
	 * list (indexOf gives -1) also yields index 0. Expects a non-empty list.
	 */
	public Device getNext(Device curDevice) {
		synchronized (deviceList) {
			int index = deviceList.indexOf(curDevice);
			Device device;
			if (index < deviceList.size() - 1) {
				device = deviceList.get(index + 1);
			} else {
				device = deviceList.get(0);
			}
			return device;
		}
	}

	/**
	 * Wraps the other way: index 0 or a device absent from the list (-1) yields the last device.
	 * Expects a non-empty list.
	 */
	public Device getPre(Device curDevice) {
		synchronized (deviceList) {
			int index = deviceList.indexOf(curDevice);
			Device device;
			if (index > 0) {
				device = deviceList.get(index - 1);
			} else {
				device = deviceList.get(deviceList.size() - 1);
			}
			return device;
		}
	}

	/**
	 * Reconciles with the SDK list: matching devices are updated in the database and in memory,
	 * new ones are inserted, rows missing from the SDK list are deleted, and deviceList ends up
	 * holding exactly the processed devices.
	 */
	public void updateDeviceList(List<com.ixritec.machtalk.bean.export.Device> sdkDevices) {
		List<Device> mList = new ArrayList<Device>();
		for (com.ixritec.machtalk.bean.export.Device sdkDevice : sdkDevices) {
			synchronized (deviceList) {
				Device device = getDevice(sdkDevice.getDid());
				if (device != null) {
					ContentValues cv = new ContentValues();
					// NEW is cleared for every matched device; name, version and order are written
					// only when one of them differs.
					cv.put("NEW", "0");
					if (!device.getName().equals(sdkDevice.getName()) || !device.getResVer().equals(sdkDevice.getResVer())
						|| device.getOrder() != sdkDevice.getOrder()) {
						cv.put("NAME", sdkDevice.getName());
						cv.put("VERSION", sdkDevice.getResVer());
						cv.put("ORDERNO", sdkDevice.getOrder());
						DBUtil.instance().updateDevice(device.getId(), cv, UserManager.user.getUid());
						if(!device.getName().equals(sdkDevice.getName())){
							// Marks a rename so that later code can react to the new name.
							device.setNameChanged(true);
						}
					}
					else {
						DBUtil.instance().updateDevice(device.getId(), cv,UserManager.user.getUid());
					}
					// The in-memory copy takes the SDK values whether or not the database row
					// changed.
					device.setName(sdkDevice.getName());
					device.setLanPin(sdkDevice.getLanPin());
					device.setResVer(sdkDevice.getResVer());
					device.setPid(sdkDevice.getPid());
					device.setOrder(sdkDevice.getOrder());
					device.setFirstShow(false);
					device.setIsOld(sdkDevice.isOld());
					device.setLanOnline(sdkDevice.isLanOnline());
					if (sdkDevice.isOnline()) {
						XmlViewAdapter.setDeviceOnline(sdkDevice.getDid(), true);
					} else {
						XmlViewAdapter.setDeviceOffline(device, true);
					}
				}
				// device not exists, add it
				else {
					// An unknown id becomes a new Device, stored in the database and appended so
					// that later lookups in this same loop can find it.
					device = new Device();
					Utils.cloneFromSDkDevice(sdkDevice, device);
					DBUtil.instance().addDevice(device, UserManager.user.getUid());
					this.deviceList.add(device);
					// Status is queried for new devices that are online either remotely or on the
					// LAN.
					if (sdkDevice.isOnline() || sdkDevice.isLanOnline()) {
						MachtalkSDK.getMessageManager().queryDeviceStatus(sdkDevice.getDid());
					}
				}
				DeviceTypeManager.instance().addDeviceType(device);
				// mList collects each processed device in SDK order; a did repeated in sdkDevices
				// finds the device added earlier and lands in mList twice.
				mList.add(device);
			}
		}

		// 删除服务端已不存在的设备
		synchronized (deviceList) {
			// Only database rows are deleted here; devices added above are in sdkDevices and so
			// survive this check.
			for (Device device : deviceList) {
				boolean find = false;
				for (com.ixritec.machtalk.bean.export.Device sdkDevice : sdkDevices) {
					if (sdkDevice.getDid().equals(device.getId())) {
						find = true;
						break;
					}
				}
				if (!find) {
					DBUtil.instance().delDevice(device.getId(), UserManager.user.getUid());
				}
			}
			// The list is replaced by mList, which drops the absent devices and takes the SDK
			// order.
			deviceList.clear();
			deviceList.addAll(mList);
		}
		DeviceTypeManager.instance().checkAllDevice();
		// On the first fetch after login, online state is set from the LAN flag alone, then the
		// global flag is cleared so this runs once per login.
		if(Global.firstGetDevListAfterLogin){
			for (Device device : this.deviceList) {
				if (!device.isLanOnline()) {
					XmlViewAdapter.setDeviceOffline(device, false);
				} else {
					XmlViewAdapter.setDeviceOnline(device.getId(), false);
				}
			}
			Global.firstGetDevListAfterLogin = false;
		}
	}

	/**
	 * Merges a single SDK device: same database handling as updateDeviceList, but a known device
	 * is overwritten wholesale by cloneFromSDkDevice, nothing is deleted, and observers are not
	 * notified.
	 */
	public void addDevice(com.ixritec.machtalk.bean.export.Device sdkDevice) {
		synchronized (deviceList) {
			Device device = getDevice(sdkDevice.getDid());
			if (device != null) {
				ContentValues cv = new ContentValues();
				cv.put("NEW", "0");
				if (!device.getName().equals(sdkDevice.getName()) || !device.getResVer().equals(sdkDevice.getResVer())
						|| device.getOrder() != sdkDevice.getOrder()) {
					cv.put("NAME", sdkDevice.getName());
					cv.put("VERSION", sdkDevice.getResVer());
					cv.put("ORDERNO", sdkDevice.getOrder());
					DBUtil.instance().updateDevice(device.getId(), cv, UserManager.user.getUid());
					if(!device.getName().equals(sdkDevice.getName())){
						device.setNameChanged(true);
					}
				}else {
					DBUtil.instance().updateDevice(device.getId(), cv, UserManager.user.getUid());
				}
				Utils.cloneFromSDkDevice(sdkDevice, device);
				if (sdkDevice.isOnline()) {
					XmlViewAdapter.setDeviceOnline(sdkDevice.getDid(), true);
				} else {
					XmlViewAdapter.setDeviceOffline(device, true);
				}
			} else {
				device = new Device();
				Utils.cloneFromSDkDevice(sdkDevice, device);
				DBUtil.instance().addDevice(device, UserManager.user.getUid());
				deviceList.add(device);
				// Unlike updateDeviceList, LAN-only online devices are not queried here.
				if (sdkDevice.isOnline()) {
					MachtalkSDK.getMessageManager().queryDeviceStatus(sdkDevice.getDid());
				}
			}
			DeviceTypeManager.instance().addDeviceType(device);
		}
	}

	/**
	 * True as soon as one device id is recognized as a beacon.
	 */
	public boolean hasBLEDevice() {
		synchronized (deviceList) {
			for (Device d : deviceList) {
				if (DeviceUtil.isBeacon(d.getId())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Sorts by order number, highest first; Arrays.sort on objects is stable, so equal orders keep
	 * their current relative order.
	 */
	public void sortDeviceByOrderNo() {
		synchronized (deviceList) {
		Device[] array = new Device[deviceList.size()];
		deviceList.toArray(array);
		// Reversed comparison: orders 1, 3, 2 come out as 3, 2, 1.
		Arrays.sort(array, new Comparator<Device>() {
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
			deviceList.clear();
			// Observers are told once with the empty list and again once it is refilled, both
			// while the lock is held.
			notifyDeviceListChanged();
			Collections.addAll(deviceList, array);
			notifyDeviceListChanged();
		}
	}

	/**
	 * Null is ignored; registering the same observer twice makes it fire twice. The observer list
	 * is not synchronized.
	 */
	public void addDeviceListChangedOberser(DeviceListChangedObserver observer) {
		if (observer != null) {
			deviceListChangedObserverList.add(observer);
		}
	}

	/**
	 * Calls observers in registration order on the caller's thread.
	 */
	public void notifyDeviceListChanged() {
		for(DeviceListChangedObserver observer : deviceListChangedObserverList){
			observer.onDeviceListChanged();
		}
	}

	/**
	 * Returns false for a null name; otherwise an exact match against any device name.
	 */
	public boolean isNameExist(String name) {
		boolean isExist = false;
		if(name != null){
			synchronized (deviceList) {
			for(Device device : deviceList){
				if(name.equals(device.getName())){
					isExist = true;
					break;
				}
			}
			}
		}
		return isExist;
	}

	/**
	 * Clears every device's views with one notification per device and one more after emptying,
	 * then clears all registered device types; virtualList is left as is.
	 */
	public void clear() {
		synchronized (deviceList) {
			for (Device device : deviceList) {
				ViewManager.clearView(device);
				notifyDeviceListChanged();
			}
			deviceList.clear();
			notifyDeviceListChanged();
			DeviceTypeManager.instance().clear();
		}
	}

	/**
	 * Removes the device with this id, and when it is a gateway also every sub-device whose pid
	 * equals the id.
	 */
	public void remove(String did) {
		if (did != null) {
			synchronized (deviceList) {
				boolean isModule = false;
				for (Device device : deviceList) {
					if (device.getId().equals(did)) {
						if (device.isGateway()) {
							isModule = true;
						}
						// The break right after remove ends the for-each before it could step over
						// the changed list.
						deviceList.remove(device);
						break;
					}
				}
				// Sub-devices are collected first and removed in one call.
				if (isModule) {
					List<Device> removeList = new ArrayList<Device>();
					for (Device device : deviceList) {
						if (device.isSubDevice() && device.getPid().equals(did)) {
							removeList.add(device);
						}
					}
					deviceList.removeAll(removeList);
				}
			}
		}
	}

	/**
	 * Callback fired after deviceList changes; implementations may be called while the list lock
	 * is held.
	 */
	public interface DeviceListChangedObserver {
		void onDeviceListChanged();
	}
}
