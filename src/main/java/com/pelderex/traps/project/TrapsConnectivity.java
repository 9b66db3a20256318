package com.pelderex.traps.project;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class TrapsConnectivity {
	
	//no-public constructor
	private TrapsConnectivity() {

	} 
	
	/**
	 * Ask for connectivity status.
	 * This is a one-shot operation.
	 * 
	 * @param ctx Context object
	 * @return
	 */
	public static boolean isConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) 
				ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when no network is active, which counts as disconnected.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}
	
	/**
	 * Ask for active Wi-Fi connectivity. 
	 * This is a one-shot operation.
	 * 
	 * @param ctx Context object
	 * @return
	 */
	public static boolean isWifi(Context ctx) {
		WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
	
		// True only when the supplicant state maps to CONNECTED. A null WifiInfo counts as no
		// Wi-Fi.
		if (wi != null &&
			WifiInfo.getDetailedStateOf(wi.getSupplicantState()) != NetworkInfo.DetailedState.OBTAINING_IPADDR &&
			WifiInfo.getDetailedStateOf(wi.getSupplicantState()) == NetworkInfo.DetailedState.CONNECTED) {
			return true;
		}
		return false;
	}
	
	/**
	 * Ask for UMTS connectivity.
	 * This is a one-shot operation.
	 * 
	 * @param ctx Context object
	 * @return
	 */
	public static boolean isUmts(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// Compares type constants numerically: UNKNOWN (0), GPRS (1) and EDGE (2) give false, and
		// every type numbered from UMTS (3) upward, including CDMA and LTE, gives true.
		return tm.getNetworkType() >= TelephonyManager.NETWORK_TYPE_UMTS;
	}
	
	/**
	 * Ask for Edge connectivity.
	 * This is a one-shot operation.
	 * 
	 * @param ctx Context object
	 * @return
	 */
	public static boolean isEdge(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE;
	}
}
