/*
 * Stand-in for the UVC camera library behind cn.calmebex.scalesingle.jni.CameraUtils
 * (stubs/native/uvccamera.c forwards each native here). One camera: the JPEG files of the folder
 * named by the system property yoyo.camera.dir, served in name order, one per shot, round and round.
 * Status codes as libuvc's: 0 ok, -4 no device, -50 invalid device.
 */
package stubs.engine;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public final class UvcCameraStandIn {
    public static final String DIR_PROPERTY = "yoyo.camera.dir";

    private static short sBus;
    private static short sAddr;
    private static int sMaxWidth;
    private static int sMaxHeight;
    private static int sMaxFps;
    private static boolean sRunning;
    /** Frames served so far: the next shot is frame sShots modulo the folder's count. */
    private static long sShots;

    private UvcCameraStandIn() {
    }

    /** The folder's JPEG files in name order (read anew on every call). */
    static File[] frames() {
        String dir = System.getProperty(DIR_PROPERTY);
        File[] files = dir == null || dir.isEmpty() ? null : new File(dir).listFiles(f -> f.isFile()
                && f.getName().toLowerCase(Locale.ROOT).matches(".*\\.jpe?g"));
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    public static synchronized int RunUvcFd(int fd) {
        return fd < 0 ? -50 : RunUvc();
    }

    public static synchronized int GetUvcNumber() {
        return frames().length > 0 ? 1 : 0;
    }

    public static String Version() {
        return "uvc-standin 1.0";
    }

    /** "bus/addr vid:pid name frames"; the name is the folder's. */
    public static synchronized String GetUvcName(int index) {
        File[] frames = frames();
        if (index != 0 || frames.length == 0) {
            return null;
        }
        return sBus + "/" + sAddr + " 0000:0000 " + frames[0].getParentFile().getName() + " " + frames.length;
    }

    public static synchronized int SetUvcDevice(short bus, short addr) {
        sBus = bus;
        sAddr = addr;
        return 0;
    }

    public static synchronized int SetStreamMaxLimit(int width, int height, int fps) {
        sMaxWidth = width;
        sMaxHeight = height;
        sMaxFps = fps;
        return 0;
    }

    public static synchronized int RunUvc() {
        if (frames().length == 0) {
            return -4;
        }
        sRunning = true;
        return 0;
    }

    /** Size of the next frame and the stream limit, e.g. "64x48 MJPEG (max 1920x1080@30)". */
    public static synchronized String GetStreamInfo() {
        File[] frames = frames();
        if (!sRunning || frames.length == 0) {
            return null;
        }
        String size = "?";
        try (ImageInputStream in = ImageIO.createImageInputStream(frames[(int) (sShots % frames.length)])) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (readers.hasNext()) {
                ImageReader reader = readers.next();
                reader.setInput(in);
                size = reader.getWidth(0) + "x" + reader.getHeight(0);
                reader.dispose();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return size + " MJPEG (max " + sMaxWidth + "x" + sMaxHeight + "@" + sMaxFps + ")";
    }

    /** The next frame's JPEG bytes; null while stopped or when the folder is empty. */
    public static synchronized byte[] ShotUvc() {
        File[] frames = frames();
        if (!sRunning || frames.length == 0) {
            return null;
        }
        File frame = frames[(int) (sShots++ % frames.length)];
        try {
            return Files.readAllBytes(frame.toPath());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static synchronized int StopUvc() {
        sRunning = false;
        return 0;
    }
}
