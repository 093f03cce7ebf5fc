package cn.calmebex.scalesingle.jni;

/**
 * Device natives (library yoyo_device_api): machine code, activation query and library version.
 */
public class ActivateUtils {
    static {
        System.loadLibrary("yoyo_device_api");
    }

    public static native String machinecode();

    public static native String getquery();

    public static native String activateversion();
}
