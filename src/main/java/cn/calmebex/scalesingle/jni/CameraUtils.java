package cn.calmebex.scalesingle.jni;

/**
 * UVC camera natives (library uvccamera). Status codes are libuvc's: 0 ok, -3 access denied,
 * -4 no device, -6 busy.
 */
public class CameraUtils {
    static {
        System.loadLibrary("uvccamera");
    }

    /**
     * Stream limits {width, height, fps}; the row index is the stored "cameraMode".
     */
    public static int[][] camera_mode = {
            {1920, 1080, 30},
            {1280, 720, 30},
            {640, 480, 30}
    };

    /** Opens the camera on an already opened USB file descriptor. */
    public static native int RunUvcFd(int fd);

    public static native int GetUvcNumber();

    public static native String Version();

    /** "bus/addr vid:pid name serial" of camera index. */
    public static native String GetUvcName(int index);

    public static native int SetUvcDevice(short bus, short addr);

    public static native int SetStreamMaxLimit(int width, int height, int fps);

    public static native int RunUvc();

    public static native String GetStreamInfo();

    /** One JPEG frame, or null. */
    public static native byte[] ShotUvc();

    public static native int StopUvc();
}
