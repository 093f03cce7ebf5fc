/*
 * Stand-in for the map-rule engine libmaprule/libliteenginemaprule behind
 * com.norroro.engine.LiteEngineMapRule (stubs/native/liteenginemaprule.c forwards each native here).
 * It keeps the SKUs pushed to it (committed by updateMapSkuSync) with their lock/sale flags and
 * learns marks: the feature vector of a recognition -> a SKU code. For a recognition it ranks the
 * SKUs that are not locked and not off sale by their best cosine similarity to the marks learned
 * for them, the SKUs without marks after them in pushed order. The marks are kept in a text file
 * yoyo_sku.map_dict ("skuCode TAB recogId TAB features"): SAVE writes it under the work path, EXPORT
 * into the path given (default workPath/export), MERGER/REPLACE read it from the path given
 * (default workPath/add). Status: 0 ok, negative on failure (-1 unknown engine).
 */
package stubs.engine;

import com.norroro.engine.combean.RecogFeatBean;
import com.norroro.engine.combean.RecogOutputBean;
import com.norroro.engine.combean.YYVersionBean;
import com.norroro.engine.enums.MapDataProcessModeType;
import com.norroro.engine.enums.MapMarkModeType;
import com.norroro.engine.enums.MapSkuFeatSpaceProcessModeType;
import com.norroro.engine.enums.MapSkuManagerModeType;
import com.norroro.engine.enums.MapSkuSyncModeType;
import com.norroro.engine.rulebean.MapExpandParamBean;
import com.norroro.engine.rulebean.MapInitParamBean;
import com.norroro.engine.rulebean.MapLibInfoBean;
import com.norroro.engine.rulebean.MapMarkInfoBean;
import com.norroro.engine.rulebean.MapSkuFeatInfo;
import com.norroro.engine.rulebean.MapSkuFeatManagerInfoBean;
import com.norroro.engine.rulebean.MapSkuOutBean;
import com.norroro.engine.rulebean.Sku;
import com.norroro.engine.rulebean.SkuInfoBean;
import com.norroro.engine.rulebean.SkuManagerInfoBean;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MapRuleStandIn {
    static final String DICT = "yoyo_sku.map_dict";
    private static final int SAVE = 3;

    private static final class Mark {
        final String sku;
        final long recogId;
        final float[] feature;

        Mark(String sku, long recogId, float[] feature) {
            this.sku = sku;
            this.recogId = recogId;
            this.feature = feature;
        }
    }

    private static final class Engine {
        String workPath;
        final Map<String, SkuInfoBean> skus = new LinkedHashMap<>();
        final List<SkuInfoBean> pushed = new ArrayList<>();
        final List<Mark> marks = new ArrayList<>();
        final Map<Long, float[]> seen = new LinkedHashMap<Long, float[]>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Long, float[]> eldest) {
                return size() > 256;
            }
        };
        boolean realTimeLearning;
    }

    private static final Map<Long, Engine> sEngines = new HashMap<>();
    private static long sNextHandle = 1;

    private MapRuleStandIn() {
    }

    public static int getRecogVersion(YYVersionBean version) {
        version.major = 1;
        version.minor = 0;
        version.patch = 0;
        version.ext = "maprule";
        return 0;
    }

    /** A new engine working in workPath, with the marks saved there before; 0 without a path. */
    public static synchronized long initMapEngine(MapInitParamBean param) {
        if (param == null || param.workPath == null || param.workPath.isEmpty()) {
            return 0L;
        }
        Engine e = new Engine();
        e.workPath = param.workPath;
        File saved = new File(param.workPath, DICT);
        if (saved.isFile()) {
            try {
                e.marks.addAll(read(saved));
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        long handle = sNextHandle++;
        sEngines.put(handle, e);
        return handle;
    }

    public static synchronized int unInitMapEngine(long handle) {
        return sEngines.remove(handle) == null ? -1 : 0;
    }

    public static synchronized int setMapSkuPush(long handle, SkuInfoBean info) {
        Engine e = sEngines.get(handle);
        if (e == null) {
            return -1;
        }
        if (info == null || info.sku == null || isEmpty(info.sku.skuCode)) {
            return -2;
        }
        e.pushed.add(info);
        return 0;
    }

    /** NORMAL commits the pushed SKUs (added or updated by code); 0 drops them. */
    public static synchronized int updateMapSkuSync(long handle, int type) {
        Engine e = sEngines.get(handle);
        if (e == null) {
            return -1;
        }
        if (type == MapSkuSyncModeType.NORMAL.getType()) {
            for (SkuInfoBean info : e.pushed) {
                e.skus.put(info.sku.skuCode, info);
            }
        } else if (type != 0) {
            return -2;
        }
        e.pushed.clear();
        return 0;
    }

    public static synchronized int getMapGetSkuOutput(long handle, RecogOutputBean output, MapSkuOutBean skuOut) {
        Engine e = sEngines.get(handle);
        if (e == null) {
            return -1;
        }
        if (output == null || skuOut == null) {
            return -2;
        }
        float[] feature = features(e, output);
        List<SkuInfoBean> learned = new ArrayList<>();
        List<SkuInfoBean> unlearned = new ArrayList<>();
        Map<String, Double> scores = new HashMap<>();
        for (SkuInfoBean info : e.skus.values()) {
            if (info.lockTag == 1 || info.saleTag == 0) {
                continue;
            }
            double best = Double.NaN;
            if (feature != null) {
                for (Mark m : e.marks) {
                    if (m.sku.equals(info.sku.skuCode)) {
                        double s = cosine(feature, m.feature);
                        best = Double.isNaN(best) ? s : Math.max(best, s);
                    }
                }
            }
            if (Double.isNaN(best)) {
                unlearned.add(info);
            } else {
                scores.put(info.sku.skuCode, best);
                learned.add(info);
            }
        }
        learned.sort((a, b) -> Double.compare(scores.get(b.sku.skuCode), scores.get(a.sku.skuCode)));
        learned.addAll(unlearned);
        Sku[] list = new Sku[learned.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = new Sku();
            list[i].skuCode = learned.get(i).sku.skuCode;
            list[i].skuName = learned.get(i).sku.skuName;
        }
        skuOut.skuList = list;
        return 0;
    }

    /**
     * Learns recognition recogId as skuCode (a newer mark of the same recognition replaces the
     * older one). An operator's mark (NORMAL_MODE) is learned only while real-time learning is on.
     */
    public static synchronized int updateMapSkuMark(long handle, MapMarkInfoBean mark) {
        Engine e = sEngines.get(handle);
        if (e == null) {
            return -1;
        }
        if (mark == null || isEmpty(mark.skuCode)) {
            return -2;
        }
        if (!e.skus.containsKey(mark.skuCode)) {
            return -3;
        }
        float[] feature = features(e, mark.recogId);
        if (feature == null) {
            return -4;
        }
        if (mark.mode == MapMarkModeType.NORMAL_MODE.getType() && !e.realTimeLearning) {
            return 0;
        }
        e.marks.removeIf(m -> m.recogId == mark.recogId);
        e.marks.add(new Mark(mark.skuCode, mark.recogId, feature));
        return 0;
    }

    /** UPTATE_SKU_STATUS sets the lock/sale flags of known SKUs; DELETE_SKU removes SKUs. */
    public static synchronized int setMapSkuManager(long handle, SkuManagerInfoBean info) {
        Engine e = sEngines.get(handle);
        if (e == null) {
            return -1;
        }
        if (info == null || info.skuList == null) {
            return -2;
        }
        for (int i = 0; i < Math.min(info.skuListSize, info.skuList.length); i++) {
            SkuInfoBean item = info.skuList[i];
            if (item == null || item.sku == null || isEmpty(item.sku.skuCode)) {
                continue;
            }
            if (info.mode == MapSkuManagerModeType.DELETE_SKU.getType()) {
                e.skus.remove(item.sku.skuCode);
            } else if (info.mode == MapSkuManagerModeType.UPTATE_SKU_STATUS.getType()) {
                SkuInfoBean known = e.skus.get(item.sku.skuCode);
                if (known != null) {
                    known.lockTag = item.lockTag;
                    known.saleTag = item.saleTag;
                }
            } else {
                return -2;
            }
        }
        return 0;
    }

    /**
     * UPDATE_SKU_FEATURE learns the recognition as each listed SKU (replacing its earlier marks),
     * QUERY_SKU_FEATURE_LENGTH counts the marks of the listed SKUs, DELETE_SKU_FEATURE forgets them.
     */
    public static synchronized int setMapSkuFeatManager(long handle, RecogOutputBean output,
                                                        MapSkuFeatManagerInfoBean info) {
        Engine e = sEngines.get(handle);
        if (e == null || info == null || info.skuList == null) {
            return -1;
        }
        Set<String> codes = new HashSet<>();
        for (int i = 0; i < Math.min(info.skuListSize, info.skuList.length); i++) {
            MapSkuFeatInfo item = info.skuList[i];
            if (item != null && item.sku != null && !isEmpty(item.sku.skuCode)) {
                codes.add(item.sku.skuCode);
            }
        }
        if (info.mode == MapSkuFeatSpaceProcessModeType.UPDATE_SKU_FEATURE.getType()) {
            float[] feature = output == null ? null : features(e, output);
            codes.retainAll(e.skus.keySet());
            if (feature == null || codes.isEmpty()) {
                return -1;
            }
            e.marks.removeIf(m -> m.recogId == output.recogID);
            for (String code : codes) {
                e.marks.add(new Mark(code, output.recogID, feature));
            }
            return 0;
        } else if (info.mode == MapSkuFeatSpaceProcessModeType.QUERY_SKU_FEATURE_LENGTH.getType()) {
            return (int) e.marks.stream().filter(m -> codes.contains(m.sku)).count();
        } else if (info.mode == MapSkuFeatSpaceProcessModeType.DELETE_SKU_FEATURE.getType()) {
            e.marks.removeIf(m -> codes.contains(m.sku));
            return 0;
        }
        return -1;
    }

    /** MERGER / REPLACE / EXPORT / SAVE (SetStudyModeType's codes) of the learned marks. */
    public static synchronized int setMapDataManager(long handle, MapLibInfoBean lib) {
        Engine e = sEngines.get(handle);
        if (e == null) {
            return -1;
        }
        if (lib == null) {
            return -2;
        }
        boolean noPath = isEmpty(lib.path);
        try {
            if (lib.mode == MapDataProcessModeType.MERGER.getType() || lib.mode == MapDataProcessModeType.REPLACE.getType()) {
                File file = new File(noPath ? new File(e.workPath, "add").getPath() : lib.path, DICT);
                if (!file.isFile()) {
                    return -3;
                }
                List<Mark> marks = read(file);
                if (lib.mode == MapDataProcessModeType.REPLACE.getType()) {
                    e.marks.clear();
                    e.marks.addAll(marks);
                } else {
                    for (Mark m : marks) {
                        if (e.marks.stream().noneMatch(o -> o.recogId == m.recogId && o.sku.equals(m.sku))) {
                            e.marks.add(m);
                        }
                    }
                }
            } else if (lib.mode == MapDataProcessModeType.EXPORT.getType()) {
                File dir = noPath ? new File(e.workPath, "export") : new File(lib.path);
                File[] old = dir.listFiles();
                if (old != null) {
                    for (File f : old) {
                        f.delete();
                    }
                }
                write(e.marks, new File(dir, DICT));
            } else if (lib.mode == SAVE) {
                write(e.marks, new File(e.workPath, DICT));
            } else {
                return -2;
            }
        } catch (IOException | RuntimeException ex) {
            ex.printStackTrace();
            return -4;
        }
        return 0;
    }

    /** Parameter index 0: real-time learning, valParam 1 on / 0 off. */
    public static synchronized int setMapSetParam(long handle, MapExpandParamBean param) {
        Engine e = sEngines.get(handle);
        if (e == null) {
            return -1;
        }
        if (param == null || param.index != 0) {
            return -2;
        }
        e.realTimeLearning = param.valParam != 0;
        return 0;
    }

    /** The output's first feature vector, else what this engine or the recognition engine kept. */
    private static float[] features(Engine e, RecogOutputBean output) {
        float[] feature = null;
        if (output.vecFeat != null) {
            for (RecogFeatBean f : output.vecFeat) {
                if (f != null && f.data != null && f.data.length > 0) {
                    feature = f.data;
                    break;
                }
            }
        }
        if (feature == null) {
            return features(e, output.recogID);
        }
        e.seen.put(output.recogID, feature);
        return feature;
    }

    private static float[] features(Engine e, long recogId) {
        float[] feature = e.seen.get(recogId);
        return feature != null ? feature : RecogEngineStandIn.features(recogId);
    }

    private static double cosine(float[] a, float[] b) {
        double dot = 0;
        double na = 0;
        double nb = 0;
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            dot += a[i] * b[i];
            na += a[i] * a[i];
            nb += b[i] * b[i];
        }
        return na == 0 || nb == 0 ? 0 : dot / Math.sqrt(na * nb);
    }

    private static List<Mark> read(File file) throws IOException {
        List<Mark> marks = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String[] cols = line.split("\t");
            if (line.startsWith("#") || cols.length != 3) {
                continue;
            }
            String[] values = cols[2].split(",");
            float[] feature = new float[values.length];
            for (int i = 0; i < values.length; i++) {
                feature[i] = Float.parseFloat(values[i]);
            }
            marks.add(new Mark(cols[0], Long.parseLong(cols[1]), feature));
        }
        return marks;
    }

    private static void write(List<Mark> marks, File file) throws IOException {
        StringBuilder sb = new StringBuilder("# yoyo map dict (stand-in): skuCode\trecogId\tfeatures\n");
        for (Mark m : marks) {
            sb.append(m.sku).append('\t').append(m.recogId).append('\t');
            for (int i = 0; i < m.feature.length; i++) {
                sb.append(i == 0 ? "" : ",").append(m.feature[i]);
            }
            sb.append('\n');
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
