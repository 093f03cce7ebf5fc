package cn.calmebex.yoyolib.core.aidl;

import cn.calmebex.yoyolib.core.aidl.YoYoItemInfo;
import com.norroro.engine.combean.RecogImageBean;
import com.norroro.engine.combean.RecogOutputBean;
import com.norroro.engine.combean.SdkConfigBean;
import com.norroro.engine.rulebean.MapSkuOutBean;

// Camera, recognition engine and map-rule engine of CameraService (YoYoAidlImpl).
interface IYoYoAidlInterface {
    byte[] cameraGetPictures();
    String cameraInfo();
    String cameraVersion();

    void unInitRecognition();
    int initRecognition(String code);
    String nativeGetVersion();
    RecogImageBean recognitionJpegData(long recognitionID);
    RecogOutputBean runInferenceCommon(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4);
    RecogOutputBean runInferenceCommons(in byte[] data);
    void setYoyoSdkConfig(in SdkConfigBean bean);

    void initMapRule(int totalSize, in List<YoYoItemInfo> data);
    void unInitMapRule();
    void skuSyncMapRule(int totalSize, in List<YoYoItemInfo> data);
    MapSkuOutBean getSkuOutputMapRule(in RecogOutputBean output);
    int updateMapSkuMark(long recogID, String userSkuCode, int learnMode);
    int setMapDataManager(int mode);
    String versionMapRule();
    int updateSkuStatusMapRule(in List<YoYoItemInfo> list, int tag);
    void getSkuStatusMapRule();
    int dealLearnData(in RecogOutputBean output, in List<YoYoItemInfo> list, int type);
    int delLearnData(in YoYoItemInfo info);
    int matchLearningReal(boolean isOpen);

    int subProcessId();
    String getUsbCameraList();
    void setUsbCamera(String deviceName);

    int deleteSkuStatus(in List<YoYoItemInfo> list);
    int updateSkuStatus(in List<YoYoItemInfo> list, int tag);
    int deleteSkuLearningData(in YoYoItemInfo infoItem);
}
