/*
 * Classifies scanned device codes by format, using regular expressions and product-catalog
 * lookups, and matches a scanned code against a product code. It also wraps an AddDeviceUtil
 * instance that does device network configuration and Wi-Fi scanning. Among the static methods,
 * checkScanCode and getRealCode query ProductCatalog, foundSSIDByModel polls Wi-Fi results, and
 * the rest are pure format checks. Instance methods forward to the AddDeviceUtil built in the
 * constructor, which turns on its logging and sets its log path before any configuration call.
 */
package com.garrevan.garrevan.util;

import android.content.Context;

import com.garrevan.base.ProductCatalog;
import com.garrevan.base.define.Constant;
import com.garrevan.base.util.Log;
import com.garrevan.util.AddDeviceUtil;
import com.garrevan.util.ConfigListener;
import com.garrevan.util.WifiUtil;
import com.ixritec.machtalk.bean.export.Category;

import java.util.regex.Pattern;

public class AddDeviceHelper{
		
	private static final String TAG = AddDeviceHelper.class.getSimpleName();
	private Context context = null;
	private AddDeviceUtil addDeviceUtil;
	private String ssid = null;
	/**
	 * Set only by the three-argument constructor; the configuration methods take their own ssid
	 * and password arguments instead.
	 */
	private String password = null;
	
	/**
	 * 构造器初始化
	 * @param context
	 */
	public AddDeviceHelper(Context context) {
		this.context = context;
		addDeviceUtil = new AddDeviceUtil(context);
		addDeviceUtil.enableLog(true, true, 7);
		addDeviceUtil.setLogPath(context.getApplicationContext(), Constant.LOG_PATH);
	}
	
	public AddDeviceHelper(Context context, String ssid, String password) {
		this(context);
		this.ssid = ssid;
		this.password = password;
	}

	/**
	 * 是否可以直连
	 * 直连码判断完整的扫描码，产品ID:IMEI:WIFIMAC
	 * @param ydCode
	 * @return
	 */
	public static boolean canAddDirect(String ydCode) {
		// Three alphanumeric groups of 12, 18 and 32 characters joined by hyphens, 64 characters
		// in all.
		String patten = "^[a-zA-Z0-9]{12}-[a-zA-Z0-9]{18}-[a-zA-Z0-9]{32}$";
		Pattern p=Pattern.compile(patten);
		return p.matcher(ydCode).matches();
	}
	
	/**
	 * 是否IMEI码
	 * @param ydCode
	 * @return
	 */
	public static boolean isImeiCode(String ydCode) {
		// Exactly 15 digits starting with 86.
		String patten = "^86\\d{13}$";
		Pattern p = Pattern.compile(patten);
		return p.matcher(ydCode).matches();
	}
	
	/**
	 * 扫描码是否分享码
	 * 分享码不同于直连码
	 * @param ydCode
	 * @return
	 */
	public static boolean isShareCode(String ydCode) {
		String patten = "^[a-zA-Z0-9]{32}$";
		Pattern p=Pattern.compile(patten);
		return p.matcher(ydCode).matches();
	}
	/**
	 * 扫描码是否dongle二维码
	 * @param scanCode
	 * @return
	 */
	public static boolean isDongleCode(String scanCode) {
		// Decided by length alone: 12 or 32 characters, or 6 characters starting with "002".
		return scanCode.length() == 12 || scanCode.length() == 32 || 
				(scanCode.length() == 6 && scanCode.startsWith("002"));
	}
	
	/**
	 * 判断扫码是否在产品品类中
	 * @param scanCode
	 * @return
	 */
	public static boolean checkScanCode(String scanCode){
		boolean is = false;
		if(scanCode!=null){
			String patten = "^[1-9][0-9]{2}[a-zA-Z0-9]{9}||[a-zA-Z]{6}$";
			Pattern p = Pattern.compile(patten);
			Category cate = null;
			// The catalog is searched by code first and by model only when that misses; a code
			// that fails the pattern gives false without any lookup.
			if(p.matcher(scanCode).matches()){
				cate = ProductCatalog.instance().getCategoryByCode(scanCode);
				if (cate == null) {
					cate = ProductCatalog.instance().getCategoryByModel(scanCode);
				}
				Log.i(TAG,scanCode+"在设备品类列表中是否存在："+ (cate!=null));
			}
			is = (cate != null);
		}
		return is;
	}
	
	/**
	 * UUID判断
	 * @param scanCode
	 * @return
	 */
	public static boolean isUUID(String scanCode){
		if(scanCode!= null) {
			String patten = "^[a-zA-Z0-9]{8}-[a-zA-Z0-9]{4}-[a-zA-Z0-9]{4}-[a-zA-Z0-9]{4}-[a-zA-Z0-9]{12}$";
			Pattern p = Pattern.compile(patten);
			return p.matcher(scanCode).matches();
		}
		return false;
	}
	
	/***
	 * 解析scan获得的地址
	 * @param scanCode
	 * @return
	 */
	public static String parseCode(String scanCode) {
		if (scanCode.contains("?")) {
			int index = scanCode.lastIndexOf("?");
			scanCode = scanCode.substring(index+1);
		}
		return scanCode;
	}
	
	/**
	 * 得到扫码key
	 * @param scanCode
	 * @param proCode
	 * @return
	 */
	public static String getRealCode(String scanCode, String proCode) {
		com.garrevan.base.util.Log.e(TAG, "Scan code = " + scanCode + "    product code = " + proCode);
		// "noScan" means no code was scanned, so the product code is used as it is.
		if (scanCode.equals("noScan")) {
			return proCode;
		}
		if (scanCode.length() == 6) {
			Category cate = ProductCatalog.instance().getCategoryByCode(scanCode);
			if (cate != null) {
				// For type "300" the product code must equal the scan code or equal the category's
				// type+firm+product+model concatenation; anything else returns null instead of
				// falling through to the general match below.
				if (cate.getType().equals("300")) {
					if (scanCode.equals(proCode))
						return proCode;
					if (proCode.startsWith("300")) {
						String key = cate.getType() + cate.getFirm() + cate.getProduct() + cate.getModel();
						if(proCode.equals(key)) {
							return scanCode;
						} else {
							return null;
						}
					} else {
						return null;
					}
				}
				Category c1 = null;
				// A 6-character product code is looked up as a catalog code and a longer one as a
				// model; the scan code is accepted when both categories share type, firm and
				// product.
				if (proCode.length() == 6) {
					c1 = ProductCatalog.instance().getCategoryByCode(proCode);
				} else {
					c1 = ProductCatalog.instance().getCategoryByModel(proCode);
				}
				if (c1 != null) {
					if (cate.getType().equals(c1.getType()) && cate.getFirm().equals(c1.getFirm()) && cate.getProduct().equals(c1.getProduct()))
						return scanCode;
				}
			}
		} else {
			// Codes not 6 characters long: a "300" prefix needs an exact match, others need the
			// same first nine characters, e.g. "ABC123456XYZ" and "ABC123456QQQ" match.
			if (scanCode.startsWith("300")) {
				if (scanCode.equals(proCode))
					return proCode;
				else
					return null;
			}
			
			try {
				String codePrefix = proCode.substring(0, 9);
				String scanPrefix = scanCode.substring(0, 9);
				if (codePrefix.equals(scanPrefix)) {
					return scanCode;
				}
			} catch (Exception e) {
				com.garrevan.base.util.Log.e(TAG, "getRealCode exception:" + e.getMessage());
			}
		}
		return null;
	}

	/**
	 * 是否支持局域网ota升级
	 * @param scanCode
	 * @return
	 */
	public static int isSupportUpdate(String scanCode) {
		// Chosen by the three-character prefix of the scan code; any prefix other than 200, 400 or
		// 500 gets the last value.
		if (scanCode.startsWith("200")) {
			return 10013;
		} else if (scanCode.startsWith("400") || scanCode.startsWith("500")) {
			return 10011;
		} else {
			return 10010;
		}
	}
	
	public void smartStart(String scanCode, String ssid, String password, int appAuth, final ConfigListener configListener) {
		addDeviceUtil.configDevice(scanCode, ssid, password, appAuth, configListener);
	}
	
	public void startAP(String type, int appAuth, String ssid, String password, String autoApSsid, final ConfigListener configListener) {
		addDeviceUtil.startAP(type, ssid, password, autoApSsid, configListener);
    }

	public void addDeviceOver() {

	}
	
	public WifiUtil getWifiUtil(){
    	return addDeviceUtil != null ? addDeviceUtil.getWifiUtil() : null;
    }
	
    public void updateWifiList() {
    	addDeviceUtil.getWifiUtil().updateWifiList();
    }
    
    public void startWiFiScan() {
    	addDeviceUtil.getWifiUtil().startScan();
    }
    
	public boolean start(String code, String scanCode, String ssid, String password) {
		return false;
	}
	
	public void cancle(String scanCode) {
		if (addDeviceUtil != null)
			addDeviceUtil.cancle(scanCode);
	}
	
	public void cancle(String type, String scanCode) {

	}
	
	/**
	 * 寻找SSID
	 * @param wifiUtil
	 * @param scanCode
	 * @return
	 */
	public static String foundSSIDByModel(WifiUtil wifiUtil, String scanCode, String comScanCode) {
		String matchSSID = wifiUtil.foundSSIDByModel(scanCode);
		if (matchSSID == null && comScanCode != null) {
			matchSSID = wifiUtil.foundSSIDByModel(comScanCode);
		}
		int detectCount = 0;
		// Retries once a second up to 30 times, so the caller blocks for about 30 seconds when no
		// SSID appears; an interrupt is logged and polling goes on.
		while (matchSSID == null && detectCount < 30) {
			detectCount++;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			matchSSID = wifiUtil.foundSSIDByModel(scanCode);
			if (matchSSID == null && comScanCode != null) {
				matchSSID = wifiUtil.foundSSIDByModel(comScanCode);
			}
		}
		
		return matchSSID;
	}
}
