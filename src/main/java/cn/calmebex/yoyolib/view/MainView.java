/*
 * Runs the scale's AI recognition session. Construction registers for EventBus, starts the data
 * and network modules, crash capture and the icon-match data. After permissions are granted,
 * initData connects the AIDL service, starts local services and timers, and asks the backend for
 * the activation state that leads to native library setup. Weight readings or a forced match start
 * a capture on a worker thread, and its result is merged with the previous result list and
 * reported through IYoYoAiListener. EventBus handlers track native load success and start a
 * once-a-day study data upload, and onViewDestroy undoes the registrations, server and timers.
 */
package cn.calmebex.yoyolib.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import cn.finalteam.okhttpfinal.OkHttpFinal;
import cn.finalteam.okhttpfinal.OkHttpFinalConfiguration;
import cn.calmebex.scalesingle.jni.ActivateUtils;
import cn.calmebex.scalesingle.jni.JniUtil;
import cn.calmebex.yoyolib.R;
import cn.calmebex.yoyolib.core.aidl.YoYoAidlUtil;
import cn.calmebex.yoyolib.core.aidl.YoYoItemInfo;
import cn.calmebex.yoyolib.data.db.AppDatabase;
import cn.calmebex.yoyolib.libs.YoYoUtils;
import cn.calmebex.yoyolib.libs.bean.request.AiMarkRequest;
import cn.calmebex.yoyolib.libs.bean.response.MatchingReply;
import cn.calmebex.yoyolib.libs.callback.IYoYoAiListener;
import cn.calmebex.yoyolib.libs.enums.SetStudyModeType;
import cn.calmebex.yoyolib.match.AiMatchManager;
import cn.calmebex.yoyolib.match.icon.IconMatchUtils;
import cn.calmebex.yoyolib.match.log.AiMatchLog;
import cn.calmebex.yoyolib.match.log.UploadLogManager;
import cn.calmebex.yoyolib.service.CameraService;
import cn.calmebex.yoyolib.utils.CharUtil;
import cn.calmebex.yoyolib.utils.CommonUtilsKt;
import cn.calmebex.yoyolib.utils.DeviceUtil;
import cn.calmebex.yoyolib.utils.DictionaryUtil;
import cn.calmebex.yoyolib.utils.DownloadUtils;
import cn.calmebex.yoyolib.utils.PathConstant;
import cn.calmebex.yoyolib.utils.ScaleDataManager;
import cn.calmebex.yoyolib.utils.UploadCrashUtilsKt;
import cn.calmebex.yoyolib.utils.WeightUtil;
import cn.calmebex.yoyolib.utils.YoyoFileUtils;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yanzhenjie.andserver.util.DigestUtils;
import com.vallaria.net.http.CommonHttpService;
import com.vallaria.net.webserver.ServerManager;
import com.vallaria.net.websocket.JWebSocketManager;
import com.vallaria.ui.bean.AIContentBean;
import com.vallaria.ui.bean.AIRawBean;
import com.vallaria.ui.bean.CalRequestBean;
import com.vallaria.ui.bean.dto.IconMatchDto;
import com.vallaria.ui.common.info.ScaleDataInfo;
import com.vallaria.yoyobase.App;
import com.vallaria.yoyobase.utils.RxTimer;
import com.vallaria.yoyobase.utils.ThreadManager;
import com.vallaria.yoyobase.utils.TimeDateUtils;
import com.vallaria.yoyodata.YoyoDataUtils;
import com.vallaria.yoyodata.bean.response.Reply;
import com.vallaria.yoyodata.constants.Constant;
import com.vallaria.yoyodata.constants.ReplyCode;
import com.vallaria.yoyodata.event.ErrorEvent;
import com.vallaria.yoyodata.event.EventMessage;
import com.vallaria.yoyodata.event.InitLoadResEvent;
import com.vallaria.yoyodata.event.SoEvent;
import com.vallaria.yoyodata.sp.SharedRecordUtil;
import com.vallaria.yoyodata.utils.ScBaseConfig;
import com.vallaria.yoyodata.utils.StringExtKt;
import com.vallaria.yoyonet.NetCallback;
import com.vallaria.yoyonet.YoyoNetUtils;
import com.vallaria.yoyonet.qiniu.QiNiuManager;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

import xcrash.XCrash;

import static com.vallaria.yoyobase.log.LogExtKt.logD;
import static com.vallaria.yoyobase.log.LogExtKt.logE;
import static com.vallaria.yoyobase.log.LogExtKt.logI;

/**
 * Every constructor runs the same init, so setup happens the same way whether the view is created
 * in code or inflated with attributes.
 */
public class MainView extends FrameLayout {

    /**
     * AI识别结果回调接口
     */
    private IYoYoAiListener iYoYoAiListener;

    /**
     * Written by checkWeight and forceMatch on the caller's thread and read by matching on a
     * worker thread, so a capture uses the weight held when it actually runs.
     */
    private int currentWeight = 0;
    /**
     * Debounce flag for forceMatch: it is set when a forced capture starts and cleared by
     * btnReseeTimer 300 ms later, and forced calls in between return early.
     */
    private boolean btnReseeWatch = false;
    private final RxTimer btnReseeTimer = new RxTimer();
    /**
     * Repeats every 20 000 ms from initData to upload local image logs, until onViewDestroy
     * cancels it.
     */
    private final RxTimer logUploadTimer = new RxTimer();
    /**
     * Delays native library setup by 500 ms after activation is confirmed in loadRes; cancelled in
     * onViewDestroy.
     */
    private final RxTimer timer = new RxTimer();

    /**
     * Kept so onViewDestroy can dispose the permission request if it is still pending.
     */
    private Disposable disposable;

    /**
     * Set by startServerManager and stopped in onViewDestroy.
     */
    private ServerManager serverManager;

    /**
     * Becomes true on the first successful SoEvent; while false, InitLoadResEvent retries loadRes
     * and SoEvents are still handled.
     */
    boolean isSoLoadSuccess = false;
    /**
     * Fallback id for a capture: matching sets it to the current time in milliseconds and passes
     * it to showAIFail when the AI call throws; a weight of zero or less and forceMatch clear it.
     */
    private String md5 = StringExtKt.empty();
    /**
     * Result list carried between captures of one weighing; cleared when the weight is at or below
     * the minimum AI weight, on forceMatch and on selectLog, so merging does not span two
     * weighings.
     */
    List<YoYoItemInfo> lastTempList = new ArrayList<>();
    /**
     * Rebuilt by every showResultFromAI call; listeners and the match log get copies, so clearing
     * these on the next result leaves earlier reports unchanged.
     */
    List<String> pluList = new ArrayList<>();
    List<AIContentBean> aiContentList = new ArrayList<>();
    /**
     * Set by forceMatch and reset by the next showResultFromAI or showAIFail, so that one result
     * replaces lastTempList instead of merging into it.
     */
    boolean isForceMatch = false;

    /**
     * Must be set before native loading reports, because soEvent calls the listener without a null
     * check; the result methods do check for null.
     */
    public void setiYoYoAiListener(IYoYoAiListener iYoYoAiListener) {
        this.iYoYoAiListener = iYoYoAiListener;
    }

    public MainView(Context context) {
        super(context);
        init(context);
    }

    public MainView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MainView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The isRegistered guard matters because EventBus throws when the same subscriber registers
     * twice; modules are initialised before the crash handler, HTTP client and the asynchronous
     * icon data fetch.
     */
    private void init(Context context) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initModule(context);

        // Crash logs land in the crash path that loadRes uploads once the device is reported
        // active.
        XCrash.init(context, new XCrash.InitParameters().setLogDir(PathConstant.INSTANCE.getPathCrash()));
        OkHttpFinalConfiguration.Builder builder = new OkHttpFinalConfiguration.Builder();
        OkHttpFinal.getInstance().init(builder.build());

        loadLockData();
    }

    /**
     * The NetCallback lets the network layer pull device identity, debug flag and paths, and push
     * scale data changes back into ScaleDataManager.
     */
    private void initModule(Context context) {
        YoyoDataUtils.init(context);
        YoyoNetUtils.init(context, new NetCallback() {

            @Override
            public String getSerialId() {
                return DeviceUtil.getSerialId();
            }

            public String getScaleCode() {
                return ScaleDataManager.getInstance().getCode();
            }

            public boolean isDebug() {
                return YoYoUtils.getYoyoSdkConfig().isDebug();
            }

            public String getSystem() {
                return DeviceUtil.getSystem();
            }

            public String getPathSku() {
                return PathConstant.INSTANCE.getPathSku();
            }

            public String getPathShortCuts() {
                return PathConstant.INSTANCE.getPathShortCuts();
            }

            @Override
            public void scaleFinish() {
                ScaleDataManager.getInstance().finishScale();
            }

            @Override
            public void deleteScaleData(String json) {
                // A TypeToken is needed because Gson cannot recover a List's element type from a
                // class literal; a JSON array such as [3,7] becomes a list holding 3 and 7.
                Type type = new TypeToken<List<Integer>>(){}.getType();
                List<Integer> list = new Gson().fromJson(json, type);
                ScaleDataManager.getInstance().deleteScaleData(list);
            }

            @Override
            public void setScaleData(String scaleJson) {
                ScaleDataInfo scaleDataInfo = new Gson().fromJson(scaleJson, ScaleDataInfo.class);
                ScaleDataManager.getInstance().setScaleData(scaleDataInfo.getData_list());
            }
        });
    }

    /**
     * On success the match data is updated, and only when the response carries a black list is it
     * stored as the lock list with the lock marked loaded. On failure the bundled
     * icon_match_data_v2.json supplies match data only, and the lock is marked not loaded. Lambdas
     * return null to satisfy callbacks that return Unit.
     */
    private void loadLockData() {
        CommonHttpService.Companion.getInstance().loadIconMatchData(result -> {
            if (result != null) {
                IconMatchUtils.INSTANCE.updateMatchData(result);
                List<String> blackList = result.black;
                if (blackList != null) {
                    ScBaseConfig.INSTANCE.setLockList(result.black);
                    ScBaseConfig.INSTANCE.setLoadSuccessLock(true);
                }
            }
            return null;
        }, info -> {
            logI("获取网络图片失败，从本地加载...");
            try {
                String data = IconMatchUtils.INSTANCE.readJson("icon_match_data_v2.json", App.INSTANCE);
                // An empty file leaves match data untouched, and parse errors are caught, so the
                // failure path always reaches setLoadSuccessLock(false).
                if (!data.isEmpty()) {
                    IconMatchDto result = GsonUtils.getGson().fromJson(data, IconMatchDto.class);
                    if (result != null) {
                        IconMatchUtils.INSTANCE.updateMatchData(result);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            logI(info.getMessage());
            ScBaseConfig.INSTANCE.setLoadSuccessLock(false);
            return null;
        });
    }

    public void requestPermissions(Activity context) {
        // A finishing activity gets no permission request and no initData.
        if (context.isFinishing()) return;

        RxPermissions rxPermissions = new RxPermissions(context);
        // When all four permissions are already held, initData runs at once; otherwise it runs
        // when the request emits, and the subscription is kept in disposable.
        if (rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) && rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE) && rxPermissions.isGranted(Manifest.permission.CAMERA) && rxPermissions.isGranted(Manifest.permission.READ_PHONE_STATE)) {
            initData(context);
        } else {
            disposable = rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE)
                    .subscribe(granted -> initData(context));
        }
    }

    public void initData(Context context) {
        //连接远程服务
        YoYoAidlUtil.Companion.getInstance().connectYoYoService(context);

        //保存当前Ai信息
        AiMatchManager.INSTANCE.savePoint();

        logI("isLoadSo:" + JniUtil.Companion.isLoadSo());

        if (YoYoUtils.getYoyoSdkConfig().isLoadSoDynamically()) {
            logI("当前SO加载模式：动态");
        } else {
            logI("当前SO加载模式：静态");
        }
        // Libraries are copied into private storage only when not yet loaded and the SDK is set
        // for dynamic loading; static mode copies nothing here.
        if (!JniUtil.Companion.isLoadSo()) {
            if (YoYoUtils.getYoyoSdkConfig().isLoadSoDynamically()) {
                //动态加载
                DownloadUtils.copySo2Private();
            }
        }

        String skuPath = PathConstant.INSTANCE.getPath() + "skupath";
        boolean status = FileUtils.createOrExistsDir(skuPath);
        logI("创建文件：" + status);

        // The native activation values are logged and the machine code is also saved to the record
        // store; the query value is logged only as hex.
        String machineCode = ActivateUtils.machinecode();
        logI("machineCode----->:" + machineCode);
        String getquery = ActivateUtils.getquery();
        logI("getquery----->:" + CharUtil.str2HexStr(getquery));
        SharedRecordUtil.Companion.getInstance().saveDbInfo("machineCode", machineCode);
        String activateVersion = ActivateUtils.activateversion();
        logI("activateVersion----->:" + activateVersion);

        // loadRes only starts the backend activation request; the remaining setup does not wait
        // for its answer.
        loadRes();

        AiMatchLog.INSTANCE.checkLocalAvailableMemory();
        AiMatchLog.INSTANCE.checkLocalImageCache();
        AiMatchLog.INSTANCE.checkMatchLogCache();
        YoyoFileUtils.INSTANCE.cleanLogFile();

        startServerManager();

        Constant.confIcon = SharedRecordUtil.Companion.getInstance().getLocalQiNiuConfigV2();

        // The database copy runs on the shared executor so it does not block the caller's thread.
        ThreadManager.getExecutorService().execute(() -> AppDatabase.Companion.copyDB(false));

        logUploadTimer.interval(20 * 1000, number -> {
            UploadLogManager.INSTANCE.intervalUploadLocalImageLog();
        });
    }

    /**
     * Each call creates a new ServerManager, and only the latest is kept for onViewDestroy to
     * stop.
     */
    public void startServerManager() {
        serverManager = new ServerManager(App.INSTANCE);
        serverManager.startServer();
    }

    /**
     * WeightUtil decides from weight and stability whether to capture, returning action 1 when it
     * should. Example with a minimum of 50: a reading of 0 clears md5 and the merged list; a
     * reading of 50 clears the list but, with action 1, still passes receiveWeightCapture's strict
     * less-than check and captures.
     */
    public void checkWeight(int weight, boolean stable, boolean isLearnMode) {
        int action = WeightUtil.INSTANCE.weightMonitor(weight, stable);
        currentWeight = weight;

        if (weight <= 0) {
            resetMd5Params();
        }
        if (weight <= CommonUtilsKt.getAiCheckMinWeight()) {
            synchronized (this) { this.lastTempList.clear(); }
        }

        if (action == 1) {
            receiveWeightCapture(isLearnMode);
        }
    }

    /**
     * The recognition count, branch id and merged list are reset before the activation check, so
     * even a refused forced match clears them.
     */
    public void forceMatch(boolean isLearnMode, int weight) {
        isForceMatch = true;
        this.currentWeight = weight;
        WeightUtil.INSTANCE.setRecCount(0);
        AiMatchManager.INSTANCE.setBranchId("");
        synchronized (this) { lastTempList.clear(); }
        if (!ScBaseConfig.INSTANCE.isActivateStatusAi()) {
            logE(" 设备未激活 ");
            EventBus.getDefault().post(new ErrorEvent("设备未激活"));
            return;
        }

        // The timer is scheduled before the flag is checked, so every call, accepted or not,
        // schedules a clear of btnReseeWatch 300 ms later; an accepted call blocks repeats until
        // then.
        btnReseeTimer.timer(300, number -> btnReseeWatch = false);

        if (btnReseeWatch) return;

        btnReseeWatch = true;
        resetMd5Params();
        doCapture(isLearnMode);
    }

    private void receiveWeightCapture(boolean isLearnMode) {
        //当前称重小于最小识别重量，直接返回
        if (getCurrentWeight() < CommonUtilsKt.getAiCheckMinWeight()) {
            logE("receiveWeightCapture  ---> 当前重量不足以触发识别 " + getCurrentWeight());
            EventBus.getDefault().post(new ErrorEvent(App.INSTANCE.getString(R.string.sdk_yoyo_min_weight)));
            return;
        }
        doCapture(isLearnMode);
    }

    /**
     * Runs on the main thread and retries resource loading on each InitLoadResEvent until the
     * native library has loaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInitLoadRes(InitLoadResEvent event) {
        if (!isSoLoadSuccess) {
            loadRes();
        }

    }

    private void loadRes() {
        CommonHttpService.Companion.getInstance().deviceInfo(activateInfo -> {
            logI("active_status : " + activateInfo.getActive_status());
            // Status 2 is the only value that starts config loading, crash upload and, 500 ms
            // later, native library setup; any other status or an error is only logged.
            if (activateInfo.getActive_status() != null && activateInfo.getActive_status() == 2) {
                //获取配置信息
                CommonHttpService.Companion.getInstance().loadQiNiuConfig();
                CommonHttpService.Companion.getInstance().loadQiNiuConfigV2();
                UploadCrashUtilsKt.uploadCrash(PathConstant.INSTANCE.getPathCrash(), null);

                timer.timer(500, number -> {
                    DownloadUtils.initSo();
                });
            }
            return null;
        }, error -> {
            logE(error.getMessage());
            return null;
        }, iYoYoAiListener);

    }

    /**
     * Only the first successful event counts: it notifies the listener, sets isSoLoadSuccess,
     * schedules the version upload and creates the websocket client. A failure reports
     * ErrNotInitSo and leaves the flag false so a later load can still succeed; events after
     * success are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void soEvent(SoEvent event) {
        if (!isSoLoadSuccess && event != null) {
            //加载结果回调
            if (event.isSuccess()) {
                logI("So加载完成");
                iYoYoAiListener.onEventInit(new Reply(ReplyCode.Success, "Success", ""));
                isSoLoadSuccess = true;
                // A local RxTimer not held in a field, so onViewDestroy does not cancel this
                // delayed upload.
                RxTimer rxTimer = new RxTimer();
                rxTimer.timer(500, number -> {
                    logI("soEvent：开始上传设备版本信息----->thread:" + Thread.currentThread());
                    updateDeviceVersion();
                });

                JWebSocketManager.INSTANCE.createClient();
            } else {
                logI("So加载未完成");
                iYoYoAiListener.onEventInit(new Reply(ReplyCode.ErrNotInitSo, "so初始化失败", ""));
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSoLoadSuccess(EventMessage eventMessage) {

        if (eventMessage.type == EventMessage.EventMessageType.EM_SO_SUCCESS.ordinal()) {
            logI("soEvent：开始上传----->thread:" + Thread.currentThread());
            // isDay holds the yyyyMMdd date of the last successful upload, and isDayFirst turns
            // false on success. A date other than today always uploads, and the same date uploads
            // only while isDayFirst is true. Example: after today's upload both checks fail and
            // the event is skipped; tomorrow the date differs and it uploads again.
            boolean isDayFirst = SPUtils.getInstance().getBoolean("isDayFirst", true);
            String isDay = SPUtils.getInstance().getString("isDay");
            String nowDate = TimeDateUtils.INSTANCE.getDateFormat("yyyyMMdd", new Date().getTime());
            if (!nowDate.equals(isDay)) {//如果第一次上传和当前日期比较，只要不是同一天，上传数据
                logI("是不是今天第一次上传 isDay：" + isDay + " nowDate:" + nowDate);
                exportStudyData();
            } else {
                if (isDayFirst) {//如果这一天的第一次数据还未上传，上传
                    exportStudyData();
                }
                logI("是不是今天第一次上传 isDayFirst：" + isDayFirst);
            }
        }

    }

    /**
     * Synchronized on the view, matching the lastTempList clears elsewhere, because it runs on
     * executor threads. Items are converted in map order, merged with lastTempList, and up to
     * getAiMatchNumber PLUs are reported with md5 and image path; the match log gets a copy of the
     * same list.
     */
    public synchronized void showResultFromAI(Map<String, AIContentBean> items, String md5, String imgPath) {
        boolean isForce = isForceMatch;
        isForceMatch = false;
        pluList.clear();
        aiContentList.clear();
        List<YoYoItemInfo> data = new ArrayList<>();
        int count = 0;
        int maxOutput = CommonUtilsKt.getAiMatchNumber();
        if (items != null) {
            for (Map.Entry<String, AIContentBean> entry : items.entrySet()) {
                YoYoItemInfo info = new YoYoItemInfo();
                AIContentBean value = entry.getValue();
                info.itemName = value.name;
                info.plu = value.sku_code;
                data.add(info);
            }
        }

        int lastTempCount = 0;
        // A single candidate or a forced match replaces the list. Otherwise new candidates are
        // appended after the previous list only when at least one candidate was already in it.
        // Example: previous [A,B], new [B,C,D]: B matches, so the count is 1, tempList is [C,D],
        // and the list becomes [A,B,C,D].
        if (data.size() == 1 || isForce) {
            lastTempList = data;
        } else {
            List<YoYoItemInfo> tempList = new ArrayList<>();
            if (data.size() > 0) {
                for (int i = 0; i < data.size(); i++) {
                    boolean isExits = false;
                    for (int j = 0; j < lastTempList.size(); j++) {
                        if (data.get(i).plu.equals(lastTempList.get(j).plu)) {
                            isExits = true;
                            lastTempCount++;
                        }
                    }
                    if (!isExits) {
                        tempList.add(data.get(i));
                    }
                }
                if (lastTempCount > 0) {
                    lastTempList.addAll(lastTempList.size(), tempList);
                }
            }
        }
        // No overlap or an empty result replaces the list: previous [A,B] and new [E,F] give
        // [E,F], and an empty result gives an empty list and an empty PLU list.
        if (data.size() == 0 || lastTempCount == 0) {
            lastTempList = data;
        }

        // Output is capped: with a limit of 3, [A,B,C,D] reports A, B and C, while the list keeps
        // D for the next merge.
        for (int i = 0; i < lastTempList.size() && count < maxOutput; i++, count++) {
            pluList.add(lastTempList.get(i).plu);

            AIContentBean aiContentBean = new AIContentBean();
            aiContentBean.sku_code = lastTempList.get(i).plu;
            aiContentBean.name = lastTempList.get(i).itemName;
            aiContentList.add(aiContentBean);
        }

        AiMatchManager.INSTANCE.updateMatchingLog(md5, new ArrayList<>(aiContentList));
        if (iYoYoAiListener != null) {
            logI("image path : " + imgPath);
            iYoYoAiListener.onEventAIMatching(new Reply(ReplyCode.Success, "Success", new MatchingReply(new ArrayList<>(pluList), md5, imgPath)));
        }
    }


    /**
     * Reports a null PLU list and an empty image path under the Success code, and also ends any
     * pending forced match.
     */
    public void showAIFail(String md5) {
        isForceMatch = false;
        if (iYoYoAiListener != null) {
            iYoYoAiListener.onEventAIMatching(new Reply(ReplyCode.Success, "Success", new MatchingReply(null, md5, StringExtKt.empty())));
        }
    }


    public int getCurrentWeight() {
        return currentWeight;
    }

    /**
     * 上传设备版本信息
     */
    private void updateDeviceVersion() {
        // Errors from the version upload are only logged.
        CommonHttpService.Companion.getInstance().updateVersionInfo(errorInfo -> {
            logE(errorInfo.getMessage());
            return null;
        });
    }

    /**
     * 上传学习数据
     */
    private void exportStudyData() {
        // A non-zero status from the AIDL export stops the upload; after that only the first file
        // in the export directory is zipped.
        int status = YoYoAidlUtil.Companion.getInstance().setMapDataManager(SetStudyModeType.EXPORT);
        if (status != 0) {
            logI("exportStudyData 数据导出失败，status:" + status);
            return;
        }

        List<File> files = FileUtils.listFilesInDir(PathConstant.INSTANCE.getPathSkuExport());
        if (files.isEmpty()) {
            logI("exportStudyData 当前没有文件可以上传");
            return;
        }

        ThreadManager.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                logI("开始压缩：" + files.get(0));
                try {
                    logI("线程内开始压缩：" + files.get(0));

                    String zipName = "sku_map.zip";
                    // The zip is written inside the same export directory, after the file list was
                    // taken.
                    String zipPath = PathConstant.INSTANCE.getPathSkuExport() + "/" + zipName;
                    FileUtils.createOrExistsFile(zipPath);
                    boolean zipStatus = ZipUtils.zipFile(files.get(0).getAbsolutePath(), zipPath);
                    if (zipStatus) {
                        InputStream is = new FileInputStream(zipPath);
                        String fileMd5 = DigestUtils.md5DigestAsHex(is);

                        // Remote key: studydata/src/<today yyyyMMdd>/<shop code>/<sn>/<zip
                        // md5>.zip, so identical zips on the same day map to the same key.
                        String newZipName = "studydata" + "/" + "src" + "/" + TimeDateUtils.INSTANCE.getDateFormat("yyyyMMdd", new Date().getTime()) + "/" + SharedRecordUtil.Companion.getInstance().getLocalShopCode() + "/" + ScBaseConfig.INSTANCE.getSn() + "/" + fileMd5 + ".zip";
                        is.close();
                        logI("七牛云上传地址：" + newZipName);
                        // A status of 0 means the storage upload succeeded. The returned key,
                        // lower-case md5 and zip size then go to the backend, and only backend
                        // success records the day's upload and deletes the zip, so a failure
                        // leaves the flags for the next EM_SO_SUCCESS event to retry.
                        QiNiuManager.getInstance().uploadZipFile(zipPath, newZipName, (s, msg, response) -> {
                            if (s == 0) {
                                try {
                                    CommonHttpService.Companion.getInstance().uploadZipFile(response.getString("key"), fileMd5.toLowerCase(), FileUtils.getLength(zipPath), () -> {

                                        String isDay = SPUtils.getInstance().getString("isDay");
                                        String nowDate = TimeDateUtils.INSTANCE.getDateFormat("yyyyMMdd", new Date().getTime());
                                        logI("上传日期：" + isDay);
                                        // The day's upload is done: no other event that day uploads.
                                        SPUtils.getInstance().put("isDayFirst", false);

                                        SPUtils.getInstance().put("isDay", nowDate);

                                        boolean exits = FileUtils.isFileExists(zipPath);
                                        if (exits) {
                                            FileUtils.delete(zipPath);
                                        }
                                        logI("数据上传成功：");
                                        return null;
                                    }, error -> {
                                        logI("数据上传失败：" + error.getMessage());
                                        return null;
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                logD(response.toString());
                            } else {
                                logI("数据上传失败：" + files.get(0));
                            }

                            return null;
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Called by YoYoUtils.unInit. It undoes the EventBus registration, server, timers, permission
     * subscription and camera service started by this view.
     */
    public void onViewDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (serverManager != null) {
            serverManager.stopServer();
        }
        if (btnReseeTimer != null) {
            btnReseeTimer.cancel();
        }
        if (logUploadTimer != null) {
            logUploadTimer.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        if (getContext() != null) {
            getContext().stopService(
                    new Intent(getContext(), CameraService.class));
        }
    }

    /**
     * Merge state, branch id and recognition count are reset first, so even a null request clears
     * them. The request is then mapped onto a CalRequestBean for the match log, and any exception
     * is printed and swallowed.
     */
    public void selectLog(AiMarkRequest request) {
        try {
            if (lastTempList != null) {
                synchronized (this) { lastTempList.clear(); }
            }

            //重置分支id
            AiMatchManager.INSTANCE.setBranchId("");

            //重置触发参数
            WeightUtil.INSTANCE.setRecCount(0);

            if (request == null) {
                logE("传入数据不能为空");
                return;
            }

            CalRequestBean cal = new CalRequestBean();
            cal.sku_id = request.plu;
            // A null or empty PLU, or one missing from the dictionary, leaves sku_name unset.
            if (!TextUtils.isEmpty(request.plu)) {
                YoYoItemInfo itemInfo = DictionaryUtil.getInstance().findItemInfoByPlu(request.plu);
                if (itemInfo != null) {
                    cal.sku_name = itemInfo.itemName;
                }
            }
            cal.image_md5 = request.matchingTag;
            cal.operator = request.operatorName;
            logI("标记 type:" + request.type.getCode());
            cal.choose_result_type = request.type.getCode();
            cal.image_md5s = new ArrayList<>();
            cal.match_type = 0;
            cal.scaleIp = SharedRecordUtil.Companion.getInstance().getScaleUrl();
            cal.price_unit = request.priceUnit.getCode();
            cal.amount = request.amount;
            cal.sale_weight = request.weight;
            cal.scale_no = request.deviceNo;
            cal.bar_code = request.barCode;
            AiMatchManager.INSTANCE.updateMatchFlag(cal);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The activation check is repeated here because receiveWeightCapture does not check it;
     * matching runs on the shared executor, so result callbacks arrive on a worker thread.
     */
    public void doCapture(boolean isLearnMode) {
        if (!ScBaseConfig.INSTANCE.isActivateStatusAi()) {
            logE("设备未激活");
            return;
        }

        ThreadManager.getExecutorService().execute(() -> matching(isLearnMode));
    }

    private void matching(boolean isLearnMode) {
        int weight = getCurrentWeight();
        // Set before the AI call so a thrown exception still has an id to report.
        md5 = System.currentTimeMillis() + "";
        try {
            AIRawBean result = AiMatchManager.INSTANCE.matching(String.valueOf(weight), isLearnMode);
            // In learn mode even an empty result goes through showResultFromAI, reporting an empty
            // list under the recognition id; outside learn mode an empty result goes to showAIFail
            // with the image md5. The LinkedHashMap keyed by sku_code keeps first-seen order and
            // one entry per code.
            if (isLearnMode) {
                Map<String, AIContentBean> map = new LinkedHashMap<>();
                if (result.data.items != null && result.data.items.size() > 0) {
                    for (AIContentBean item : result.data.items) {
                        map.put(item.sku_code, item);
                    }
                }
                showResultFromAI(map, String.valueOf(result.data.output.getRecogID()), result.data.filePath);
            } else {
                if (result.data.items != null && result.data.items.size() > 0) {
                    Map<String, AIContentBean> map = new LinkedHashMap<>();
                    for (AIContentBean item : result.data.items) {
                        map.put(item.sku_code, item);
                    }
                    showResultFromAI(map, String.valueOf(result.data.output.getRecogID()), result.data.filePath);
                } else {
                    showAIFail(result.data.image_md5);
                }
            }
        } catch (Exception e) {
            showAIFail(md5);
            logE(Log.getStackTraceString(e));
        }
    }

    public void resetMd5Params() {
        md5 = "";
    }
}
