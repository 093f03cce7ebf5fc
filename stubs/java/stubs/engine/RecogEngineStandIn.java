/*
 * Stand-in for the recognition engine libMNN/libandroid_mnn/libliteenginecommon behind
 * com.norroro.engine.LiteEngineCommon (stubs/native/liteenginecommon.c forwards each native here).
 * A frame (the JPEG passed in, else the stand-in camera's next frame) is decoded and cropped to the
 * given region; its feature vector is a 4x4 grid of mean colours, its attribute entries are the
 * shares of 11 colour classes (code, share as score), best first. Every frame gets a fresh recogID;
 * the JPEG and features of the latest recognitions are kept by recogID.
 * Status codes: 0 ok, -1 no frame, 8 undecodable frame (the caller retries both), 2 unknown
 * engine, 3 unsupported format, -1 unknown recogID.
 */
package stubs.engine;

import com.norroro.engine.combean.RecogFeatBean;
import com.norroro.engine.combean.RecogImageBean;
import com.norroro.engine.combean.RecogInitParamBean;
import com.norroro.engine.combean.RecogMatBean;
import com.norroro.engine.combean.RecogOutputBean;
import com.norroro.engine.combean.RecogRegionCropBean;
import com.norroro.engine.combean.RecogYcAttriBean;
import com.norroro.engine.combean.YYVersionBean;
import com.norroro.engine.enums.RecogImageType;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class RecogEngineStandIn {
    private static final int GRID = 4;
    private static final int KEEP = 256;
    /** Colour classes of the attribute entries; the code is 1001 + the index. */
    private static final String[] CLASSES = {"black", "gray", "white", "red", "orange", "yellow",
            "green", "cyan", "blue", "purple", "pink"};

    private static final Map<Long, RecogInitParamBean> sEngines = new HashMap<>();
    private static long sNextHandle = 1;
    private static long sLastRecogId = System.currentTimeMillis();
    private static int sThreads = 1;
    private static final Map<Long, byte[]> sImages = lru();
    private static final Map<Long, float[]> sFeatures = lru();

    private RecogEngineStandIn() {
    }

    private static <V> Map<Long, V> lru() {
        return new LinkedHashMap<Long, V>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Long, V> eldest) {
                return size() > KEEP;
            }
        };
    }

    public static int recogVersion(YYVersionBean version) {
        version.major = 1;
        version.minor = 0;
        version.patch = 0;
        version.ext = "general";
        return 0;
    }

    /** Parameter 1 is the thread count (at least 1). */
    public static synchronized int recogSetParam(long address, int value) {
        if (address != 1L || value < 1) {
            return -1;
        }
        sThreads = value;
        return 0;
    }

    /** A new engine for a non-empty code; 0 (refused) otherwise. */
    public static synchronized long recogEngineInit(RecogInitParamBean param) {
        if (param == null || param.code == null || param.code.trim().isEmpty()) {
            return 0L;
        }
        long handle = sNextHandle++;
        sEngines.put(handle, param);
        return handle;
    }

    public static synchronized int recogEngineUninit(long handle) {
        return sEngines.remove(handle) == null ? 2 : 0;
    }

    public static int recogProcess(long handle, RecogMatBean mat, RecogRegionCropBean crop,
                                   RecogOutputBean out, RecogYcAttriBean[] attris, RecogFeatBean[] feats) {
        synchronized (RecogEngineStandIn.class) {
            if (!sEngines.containsKey(handle)) {
                return 2;
            }
        }
        if (mat.format != RecogImageType.FMT_JPEG.getType()) {
            return 3;
        }
        byte[] jpeg = mat.data == null ? UvcCameraStandIn.ShotUvc()
                : Arrays.copyOf(mat.data, mat.dataSize > 0 ? Math.min(mat.dataSize, mat.data.length) : mat.data.length);
        if (jpeg == null) {
            return -1;
        }
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(jpeg));
        } catch (IOException e) {
            image = null;
        }
        if (image == null) {
            return 8;
        }
        image = crop(image, crop);
        float[] feature = colourGrid(image);
        List<RecogYcAttriBean> entries = colourShares(image);
        for (int i = 0; i < entries.size() && i < attris.length; i++) {
            attris[i] = entries.get(i);
        }
        if (feats.length > 0) {
            feats[0] = new RecogFeatBean();
            feats[0].data = feature;
        }
        synchronized (RecogEngineStandIn.class) {
            out.recogID = ++sLastRecogId;
            sImages.put(out.recogID, jpeg);
            sFeatures.put(out.recogID, feature);
        }
        return 0;
    }

    public static synchronized int recogGetImage(long handle, long recogId, RecogImageBean image) {
        if (!sEngines.containsKey(handle)) {
            return 2;
        }
        byte[] jpeg = sImages.get(recogId);
        if (jpeg == null) {
            return -1;
        }
        image.data = jpeg;
        return 0;
    }

    /** Features of a recent recognition, or null (the map-rule stand-in asks for them). */
    static synchronized float[] features(long recogId) {
        return sFeatures.get(recogId);
    }

    /** The bounding box of the four corners, inside the image; all corners 0 = the whole image. */
    private static BufferedImage crop(BufferedImage image, RecogRegionCropBean c) {
        if (c == null) {
            return image;
        }
        int[] xs = {c.x1, c.x2, c.x3, c.x4};
        int[] ys = {c.y1, c.y2, c.y3, c.y4};
        int left = clamp(Arrays.stream(xs).min().getAsInt(), image.getWidth());
        int right = clamp(Arrays.stream(xs).max().getAsInt(), image.getWidth());
        int top = clamp(Arrays.stream(ys).min().getAsInt(), image.getHeight());
        int bottom = clamp(Arrays.stream(ys).max().getAsInt(), image.getHeight());
        if (right - left < 1 || bottom - top < 1) {
            return image;
        }
        return image.getSubimage(left, top, right - left, bottom - top);
    }

    private static int clamp(int v, int max) {
        return Math.max(0, Math.min(v, max));
    }

    /** Mean R, G, B (0..1) of each cell of a GRID x GRID grid, row by row. */
    static float[] colourGrid(BufferedImage image) {
        float[] sums = new float[GRID * GRID * 3];
        int[] counts = new int[GRID * GRID];
        int w = image.getWidth();
        int h = image.getHeight();
        int step = Math.max(1, Math.max(w, h) / 128);
        for (int y = 0; y < h; y += step) {
            for (int x = 0; x < w; x += step) {
                int cell = (y * GRID / h) * GRID + x * GRID / w;
                int rgb = image.getRGB(x, y);
                sums[cell * 3] += ((rgb >> 16) & 0xff) / 255f;
                sums[cell * 3 + 1] += ((rgb >> 8) & 0xff) / 255f;
                sums[cell * 3 + 2] += (rgb & 0xff) / 255f;
                counts[cell]++;
            }
        }
        for (int i = 0; i < sums.length; i++) {
            sums[i] = counts[i / 3] == 0 ? 0f : sums[i] / counts[i / 3];
        }
        return sums;
    }

    /** Share of each colour class among the pixels, largest first, zero shares left out. */
    private static List<RecogYcAttriBean> colourShares(BufferedImage image) {
        int[] counts = new int[CLASSES.length];
        int total = 0;
        int step = Math.max(1, Math.max(image.getWidth(), image.getHeight()) / 128);
        float[] hsb = new float[3];
        for (int y = 0; y < image.getHeight(); y += step) {
            for (int x = 0; x < image.getWidth(); x += step) {
                int rgb = image.getRGB(x, y);
                Color.RGBtoHSB((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff, hsb);
                counts[colourClass(hsb)]++;
                total++;
            }
        }
        List<RecogYcAttriBean> entries = new ArrayList<>();
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] > 0) {
                RecogYcAttriBean entry = new RecogYcAttriBean();
                entry.ycCode = String.valueOf(1001 + i);
                entry.score = counts[i] / (float) total;
                entries.add(entry);
            }
        }
        entries.sort((a, b) -> Float.compare(b.score, a.score));
        return entries;
    }

    private static int colourClass(float[] hsb) {
        if (hsb[2] < 0.2f) {
            return 0;
        }
        if (hsb[1] < 0.2f) {
            return hsb[2] > 0.8f ? 2 : 1;
        }
        float deg = hsb[0] * 360f;
        if (deg < 15f || deg >= 345f) return 3;
        if (deg < 45f) return 4;
        if (deg < 70f) return 5;
        if (deg < 160f) return 6;
        if (deg < 200f) return 7;
        if (deg < 260f) return 8;
        if (deg < 300f) return 9;
        return 10;
    }
}
