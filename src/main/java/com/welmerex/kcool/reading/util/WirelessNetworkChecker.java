/*
 * Reports whether the device has a usable network connection, using ConnectivityManager taken from
 * a Context or passed in directly. checkWirelessEnable is the combined entry point. It first
 * requires that the Wi-Fi type is valid, then accepts a connected Wi-Fi network, and otherwise
 * falls back to whatever network is currently active, so a connected mobile link also makes it
 * true. The other methods are independent checks with no shared state, and each returns false when
 * the framework hands back no NetworkInfo.
 */
package com.welmerex.kcool.reading.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

public class WirelessNetworkChecker {

    public static boolean checkWirelessEnable(Context con) {
        // If the Wi-Fi type constant is not valid, the method returns false before asking about
        // any network, mobile ones included.
        if (!ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI)) {
            return false;
        }
        ConnectivityManager connMgr = (ConnectivityManager) con
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isWifiEnable = checkWiFiEnable(connMgr);
        if (isWifiEnable) {
            return true;
        }
        // The fallback accepts an active network of any type, not only Wi-Fi.
        return checkActiveEnable(connMgr);
    }

    public static boolean checkWiFiEnable(ConnectivityManager connMgr) {
        // check Wi-Fi state
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi == null) {
            return false;
        }
        State stateWiFi = wifi.getState();
        if (stateWiFi == State.CONNECTED) {
            return true;
        }
        return false;
    }

    public static boolean checkActiveEnable(ConnectivityManager connMgr) {
        // Despite the variable names, this is the active network of any type.
        NetworkInfo mobile = connMgr.getActiveNetworkInfo();
        if (mobile == null) {
            return false;
        }
        State stateWiFi = mobile.getState();
        if (stateWiFi == State.CONNECTED) {
            return true;
        }
        return false;
    }

    public static boolean checkMobileEnable(ConnectivityManager connMgr) {
        if (!ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_MOBILE)) {
            return false;
        }
        NetworkInfo mobile = connMgr.getActiveNetworkInfo();
        // The active network must itself be mobile, so an active Wi-Fi network yields false here
        // even if mobile data is also up.
        if (mobile == null || mobile.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        State stateMobile = mobile.getState();
        if (stateMobile == State.CONNECTED) {
            return true;
        }
        return false;
    }

    public static boolean isMobileType(Context context){
    	ConnectivityManager connectivityManager = (ConnectivityManager) context  
                .getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();  
		// Only the type is checked, not the connection state, so an active mobile network that is
		// not yet connected still counts.
		if(activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE){  
		    return true;
		} 
		return false;
    }
}
