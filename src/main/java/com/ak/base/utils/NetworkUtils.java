/*
 * Reads wifi and cellular state through AppContext's system services. Each method checks the
 * permission it needs first and falls back to an empty string, 0, an empty array or false. The
 * connected-wifi getters and the scan listing catch every Throwable, so a failed service call also
 * becomes that fallback. getWifiScanJson builds on getScanResults2 and turns each scan result into
 * a one-key object. getNetworkType collapses the active connection and its cellular subtype into
 * the code table in its doc.
 */
package com.ak.base.utils;

import android.Manifest;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ak.base.context.AppContext;
import com.ak.base.log.AkLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取相关网络信息
 * 需要以下权限
 * <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE"/>
 * <uses-permission android:name="android.permission.ACCESS_WIFI_STATE"/>
 */
public final class NetworkUtils {

	/**
	 * 获取连接wifi的bssid
	 */
	public static String getConnectedBssid() {
		try {
			// A denied permission returns the empty string before the wifi service is touched.
			if(!AppContext.checkPermissions("getConnectedBssid", Manifest.permission.ACCESS_WIFI_STATE)) {
				return "";
			}
			
			WifiInfo info = AppContext.getWifiManager().getConnectionInfo();
			// An empty BSSID gives the same empty-string result as no connection, so callers only
			// need to test for emptiness.
			if(info == null || TextUtils.isEmpty(info.getBSSID())) {
				return "";
			}
			return info.getBSSID();
		} catch(Throwable e) {
			return "";
		}
	}
	
	/**
	 * 获取当前连接的wifi的强度
	 */
	public static int getConnectedRssi() {
		try {
			if(!AppContext.checkPermissions("getConnectedRssi", Manifest.permission.ACCESS_WIFI_STATE)) {
				return 0;
			}

			// There is no null check on the connection info here: a null info throws, and the
			// catch below turns that into 0, which is also the denied-permission result.
			return AppContext.getWifiManager().getConnectionInfo().getRssi();
		} catch(Throwable e) {
			return 0;
		}
	}
	
	/**
	 * 获取连接wifi的ssid
	 */
	public static String getConnectedSsid() {
		try {
			if(!AppContext.checkPermissions("getConnectedSsid", Manifest.permission.ACCESS_WIFI_STATE)) {
				return "";
			}
			   
	         WifiInfo info = AppContext.getWifiManager().getConnectionInfo();
	         if(info == null || TextUtils.isEmpty(info.getSSID())) {
	        	 return "";
	         }
	         return info.getSSID();
		} catch(Throwable e) {
			return "";
		}
	}
	
	/**
	 * 获取wifi列表
	 */
	private static List<ScanResult> getScanResults2() {
		try {
			// A missing permission or a throwing call gives a fresh empty list, so callers can
			// iterate without a null check.
			if(AppContext.checkPermissions("getWifiList", Manifest.permission.ACCESS_WIFI_STATE)) {
				return AppContext.getWifiManager().getScanResults();
			}
		} catch (Throwable e) {
			AkLogger.error(e);
		}
		return new ArrayList<>();
	}
	
	/**
	 * 获取wifi的ssid和bssid的json格式数组
	 */
	public static JSONArray getWifiScanJson() {
		JSONArray wifiList = new JSONArray();
		try {
			List<ScanResult> list = getScanResults2();
			// getScanResults itself may still pass back null, which skips the loop and leaves the
			// array empty.
			if(list != null) {
				for(ScanResult result : list) {
					JSONObject obj = new JSONObject();
					try {
						// Each scan result becomes its own object keyed by SSID with the BSSID as
						// value, so SSID "lab" gives {"lab": <bssid>}. If put fails, the empty
						// object is still appended.
						obj.put(result.SSID, result.BSSID);
					} catch(JSONException e) {
						AkLogger.error(e);
					}
					wifiList.put(obj);
				}
			}
		} catch(Throwable e) {
			AkLogger.error(e);
		}
	
		return wifiList;
	}
	
	/**
	 * 获取当前网络类型：
	 * 0 : 未知
	 * 1 : wifi
	 * 2 : 2G
	 * 3 : 3G
	 * 4 : 4G
	 * 5 : MOBILE
	 */
	public static int getNetworkType() {
		/** 判断是否有网络权限 */
		if(!AppContext.checkPermissions("getActiveNetworkInfo", Manifest.permission.ACCESS_NETWORK_STATE)) {
			// Without the network-state permission, the result matches the not-connected case.
			return 0;
		}

		NetworkInfo info = null;
		// A null ConnectivityManager leaves info null, which falls through to 0 just below.
		ConnectivityManager cManager = AppContext.getConnectivityManager();
		if(cManager != null) {
			info = cManager.getActiveNetworkInfo();
		}
		// 判断是否联网
		if(info == null || !info.isConnected()) {
			return 0;
		} else {
			if(info.getType() == ConnectivityManager.TYPE_WIFI) {
				return 1;
			} else if(info.getType() == ConnectivityManager.TYPE_MOBILE) {
				String subTypeName = info.getSubtypeName();
				// Listed subtypes are matched first, and LTE is the only subtype that yields 4.
				switch(info.getSubtype()) {
					/** 4G */
					case TelephonyManager.NETWORK_TYPE_LTE://4g
						return 4;
					/** 3g */
					case TelephonyManager.NETWORK_TYPE_UMTS://WCDMA(3G)
					case TelephonyManager.NETWORK_TYPE_HSDPA://WCDMA(3.5G)
					case TelephonyManager.NETWORK_TYPE_HSUPA://WCDMA(3.75G)
					case TelephonyManager.NETWORK_TYPE_EVDO_0://CDMA2000(3.0G)
					case TelephonyManager.NETWORK_TYPE_EVDO_A://CDMA2000(3.5G)
					case TelephonyManager.NETWORK_TYPE_HSPA://WCDMA(3G)
					case TelephonyManager.NETWORK_TYPE_EVDO_B://CDMA2000(3.5G-4G)
					case TelephonyManager.NETWORK_TYPE_EHRPD://CDMA2000(3G-4G)
					case TelephonyManager.NETWORK_TYPE_HSPAP://WCDMA(3.9G)
						return 3;
					/** 2G */
					case TelephonyManager.NETWORK_TYPE_CDMA://CDMA(2.5G)
					case TelephonyManager.NETWORK_TYPE_GPRS://GPRS(2.5G)
					case TelephonyManager.NETWORK_TYPE_EDGE://EDGE(2.75G)
					case TelephonyManager.NETWORK_TYPE_1xRTT://CDMA2000(2.5G-3G)
					case TelephonyManager.NETWORK_TYPE_IDEN:
						return 2;
					// An explicitly unknown subtype still means a connected mobile link, so it
					// gives 5 rather than 0.
					case TelephonyManager.NETWORK_TYPE_UNKNOWN://未知
						return 5;
					// Subtypes not listed fall back to the subtype name, compared
					// case-insensitively: "GSM" gives 2, "wcdma" gives 3, and any other name gives
					// 5.
					default:
						/** 中国移动 联通 电信 三种3G制式 */
						if(subTypeName.equalsIgnoreCase("GSM")) {
							return 2;
						} else if(subTypeName.equalsIgnoreCase("TD-SCDMA") || 
								subTypeName.equalsIgnoreCase("WCDMA") || 
								subTypeName.equalsIgnoreCase("CDMA2000")) {
							return 3;
						}
						return 5;
				}
			}
		}
		// Reached for connected types other than wifi and mobile, which also report 0.
		return 0;
	}

	/**
	 * 判断当前是否有网络
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager connManager = AppContext.getConnectivityManager();
	    NetworkInfo networkInfo;
	    // Tests availability rather than connection, unlike getNetworkType: isAvailable can be
	    // true while isConnected is false.
	    if(AppContext.checkPermissions("isNetworkConnected", Manifest.permission.ACCESS_NETWORK_STATE)) {
	    	if((networkInfo = connManager.getActiveNetworkInfo()) != null) {
	    		return networkInfo.isAvailable();
	    	}
	    }
	    
		return false;
	}
}
