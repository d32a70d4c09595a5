package tech.belnevex.core.weexsupport.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

import worker.ServiceWorker;

/**
 * Device values that Engine hands to the worker.
 */
public class DeviceInfoUtils {

    private static final String DEVICE_ID_KEY = "__DeviceID";

    /**
     * A stable id of this device: the one kept in the worker's secure store, else the platform's
     * ANDROID_ID (or a new random id), which is then kept there. The worker may not be up yet.
     */
    public static String getDeviceID(Context context, ServiceWorker serviceWorker) {
        String deviceId = serviceWorker == null ? null : serviceWorker.secureGetString(DEVICE_ID_KEY);
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        if (serviceWorker != null) {
            serviceWorker.secureSetString(DEVICE_ID_KEY, deviceId);
        }
        return deviceId;
    }

    /**
     * MCC+MNC of the network operator, "" without telephony.
     */
    public static String getNetworkOperatorInfo(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null || telephonyManager.getNetworkOperator() == null) {
            return "";
        }
        return telephonyManager.getNetworkOperator();
    }
}
