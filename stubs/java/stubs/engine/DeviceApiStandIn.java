/*
 * Stand-in for the device library behind cn.calmebex.scalesingle.jni.ActivateUtils
 * (stubs/native/yoyo_device_api.c forwards each native here): a machine code derived from this
 * device's network hardware addresses and host name, the query built from it, and a version.
 * It activates nothing and passes no licence check: activation stays with the server.
 */
package stubs.engine;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DeviceApiStandIn {
    private DeviceApiStandIn() {
    }

    /** Upper-case MD5 hex of the sorted hardware addresses, the host name and the CPU architecture. */
    public static String machinecode() {
        List<String> parts = new ArrayList<>();
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                if (mac != null && !nif.isLoopback()) {
                    parts.add(hex(mac));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.sort(parts);
        try {
            parts.add(InetAddress.getLocalHost().getHostName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        parts.add(System.getProperty("os.arch"));
        try {
            byte[] md5 = MessageDigest.getInstance("MD5")
                    .digest(String.join("|", parts).getBytes(StandardCharsets.UTF_8));
            return hex(md5).toUpperCase();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** What a device sends to be activated: its machine code and this library's version. */
    public static String getquery() {
        return "mc=" + machinecode() + "&v=" + activateversion();
    }

    public static String activateversion() {
        return "device-api-standin 1.0";
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
