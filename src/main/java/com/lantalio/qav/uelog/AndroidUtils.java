/*
 * Collects the device id, Wi-Fi MAC address, Android ID, APN name and SIM operator. Each read sits
 * inside its own try, so a missing service, a denied permission or a platform restriction gives ""
 * instead of an exception. Null results are turned into "" by orEmpty as well, so callers can join
 * the values without null checks.
 */
package com.lantalio.qav.uelog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lantalio.qav.QAV;

/**
 * The device's values for the upload's c parameter; each is "" where the device, a permission or
 * the platform refuses it.
 */
public class AndroidUtils {

    public static String getIMEI(Context context) {
        try {
            // getDeviceId needs the phone-state permission and throws for ordinary apps on recent
            // platforms; the catch turns either case into "".
            return orEmpty(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getMac() {
        try {
            // Unlike the other methods, this one takes its context from QAV.getContext instead of
            // a parameter. Any failure there, including a null context, is caught and gives "".
            WifiManager wifi = (WifiManager) QAV.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return orEmpty(wifi.getConnectionInfo().getMacAddress());
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getADID(Context context) {
        try {
            return orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * "wifi" on Wi-Fi, else the mobile network's APN.
     */
    public static String getApnName(Context context) {
        try {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // No active network gives "", the same as an error.
            if (info == null) {
                return "";
            }
            // Wi-Fi always gives "wifi" whatever its name; for a mobile network the network's
            // extra info is returned as the APN, and a null one gives "".
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : orEmpty(info.getExtraInfo());
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getSimOperator(Context context) {
        try {
            return orEmpty(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator());
        } catch (Throwable e) {
            return "";
        }
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
