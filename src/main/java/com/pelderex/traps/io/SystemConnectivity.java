package com.pelderex.traps.io;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class SystemConnectivity {

	/**
	 * Only static helpers; instances are never created.
	 */
	private SystemConnectivity() {

	}

	public static boolean isWifi(Context ctx) {
		WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
		if (wi != null) {
			if ((WifiInfo.getDetailedStateOf(wi.getSupplicantState()) != NetworkInfo.DetailedState.OBTAINING_IPADDR)
					&& (WifiInfo.getDetailedStateOf(wi.getSupplicantState()) == NetworkInfo.DetailedState.CONNECTED)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isUmts(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// Every network type numbered from UMTS up also counts as true here.
		if (tm.getNetworkType() >= TelephonyManager.NETWORK_TYPE_UMTS)
			return true;
		else
			return false;
	}

	public static boolean isEdge(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// Only EDGE matches; GPRS, unknown and all faster types return false.
		if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE)
			return true;
		else
			return false;
	}
	
	/** True if wifi or mobile data is connected or connecting */
	public static boolean isConnectivity(Context context) {
		ConnectivityManager conMan = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		//mobile, which a device without a mobile radio does not have
		NetworkInfo movil = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State internet_movil = movil == null ? null : movil.getState();
		
		//wifi
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		
		// Either network being connected or still connecting is enough; mobile is tested first,
		// wifi only if mobile is not up.
		if(internet_movil ==  NetworkInfo.State.CONNECTED || internet_movil == NetworkInfo.State.CONNECTING ) {
			return true;
		}
		if(wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING){
			return true;
		}
		return false;
	}
}
