/*
 * Gathers device, app and network facts as plain strings, read from the platform on each call.
 * Lookups that can fail or need a permission return an empty string instead of throwing, and a
 * null system service counts as absent. getCommType, checkLocationService and getOutNetIP report
 * the state at the moment of the call.
 */
package com.jallenia.customera.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 设备信息
 */
public class DeviceInfoUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 本机保存的设备 uuid
     */
    public static String getDeviceUuid(Context context) {
        return SharePreferencesUtils.getOrCreateUuid(context);
    }

    /**
     * IMEI，无权限或系统不再提供时返回空字符串
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null manager or a null id both give the empty string.
            String imei = telephonyManager == null ? null : telephonyManager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * wlan0 的硬件地址，取不到时返回空字符串
     */
    public static String getMAC(Context context) {
        try {
            // Walks all interfaces and stops at the first named wlan0, case ignored; if there is
            // none, the loop ends and the empty string is returned.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(networkInterface.getName())) {
                    continue;
                }
                byte[] address = networkInterface.getHardwareAddress();
                if (address == null) {
                    // The interface exists but gives no hardware address.
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : address) {
                    if (sb.length() > 0) {
                        sb.append(":");
                    }
                    // %02X prints a signed byte as two hex digits, so -1 becomes FF; the groups
                    // are joined by colons.
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceType() {
        return "Android";
    }

    public static String getName() {
        return Build.DEVICE;
    }

    public static String getClientVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 屏幕像素，格式 宽x高
     */
    public static String getScreenSize(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Physical pixels from the current display metrics, so the order follows the current
        // orientation.
        return displayMetrics.widthPixels + "x" + displayMetrics.heightPixels;
    }

    /**
     * 当前网络类型：WIFI、MOBILE、ETHERNET，无网络为 NONE
     */
    public static String getCommType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return "NONE";
        }
        // Any other connected type, such as VPN, is reported as NONE, the same as no network.
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ETHERNET";
            default:
                return "NONE";
        }
    }

    /**
     * GPS 或网络定位是否开启
     */
    public static boolean checkLocationService(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        // Either provider being enabled is enough.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * 打开系统定位设置
     */
    public static void gotoLocServiceSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Starting an activity from a non-Activity context needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 本机非回环 IPv4 地址中的第 index 个，没有时返回空字符串
     */
    public static String getOutNetIP(int index) {
        List<String> addresses = new ArrayList<>();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // Private LAN addresses are kept too; only loopback and IPv6 addresses are
                    // dropped.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        addresses.add(address.getHostAddress());
                    }
                }
            }
        } catch (Exception e) {
            return "";
        }
        // The index counts across all interfaces in enumeration order. Example: with two
        // addresses, index 0 or 1 returns one of them, and 2 or -1 returns the empty string.
        return index >= 0 && index < addresses.size() ? addresses.get(index) : "";
    }
}
