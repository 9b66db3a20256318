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
		// TelephonyManager type 3 is UMTS; every higher network type constant also counts as true
		// here.
		if (tm.getNetworkType() >= 3)
			return true;
		else
			return false;
	}

	public static boolean isEdge(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// Only type 2 (EDGE) matches; GPRS, unknown and all faster types return false.
		if (tm.getNetworkType() == 2)
			return true;
		else
			return false;
	}
	
	/** True if wifi or mobile data is connected or connecting */
	public static boolean isConnectivity(Context context) {
		ConnectivityManager conMan = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		//mobile, which a device without a mobile radio does not have
		NetworkInfo movil = conMan.getNetworkInfo(0);
		NetworkInfo.State internet_movil = movil == null ? null : movil.getState();
		
		//wifi
		NetworkInfo.State wifi = conMan.getNetworkInfo(1).getState();
		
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
