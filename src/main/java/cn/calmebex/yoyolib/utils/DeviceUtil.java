package cn.calmebex.yoyolib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.util.Locale;

/**
 * What this device is: board system, serials, device id and free storage.
 */
public class DeviceUtil {

    /**
     * Rockchip board number of this device ("3568" for an RK3568), else the hardware name.
     */
    public static String getSystem() {
        String hardware = Build.HARDWARE == null ? "" : Build.HARDWARE.toLowerCase(Locale.ROOT);
        return hardware.startsWith("rk") ? hardware.substring(2) : hardware;
    }

    /**
     * Hardware serial; null when the system gives none.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSerialId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                return Build.getSerial();
            } catch (SecurityException e) {
                // READ_PHONE_STATE not granted: fall back to the field
            }
        }
        return Build.SERIAL;
    }

    /**
     * Serial the scale's board reports (system property ro.serialno), else the hardware serial.
     */
    @SuppressLint("PrivateApi")
    public static String getScaleSerialId() {
        try {
            Object sn = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, "ro.serialno");
            if (sn != null && !sn.toString().isEmpty()) {
                return sn.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String serial = getSerialId();
        return serial == null ? "" : serial;
    }

    /**
     * The system's id of this device (ANDROID_ID), used where no MAC address is found.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * Free space of the shared storage, in MB.
     */
    public static long getAvailableMemoryRate() {
        return Environment.getExternalStorageDirectory().getUsableSpace() / (1024 * 1024);
    }
}
