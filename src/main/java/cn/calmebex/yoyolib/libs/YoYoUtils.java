/*
 * Static entry point for the SDK: callers go through these methods, which check arguments, pass
 * work to the AIDL service wrapper, the engine helpers and a MainView, and return a Reply at once.
 * Results that arrive later come back through listeners instead. init must succeed before
 * aiMatching and aiMark work, and unInit drops the view so that the next init builds a new one.
 * The static flags isServiceConnect and isInitSuccess decide whether setScaleData forwards its
 * data or buffers it in a temp file. The service-connect and init callbacks replay that buffered
 * data. MainView reports through an internal listener, which caches the init and activation
 * replies and forwards them to the caller's listener.
 */
package cn.calmebex.yoyolib.libs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.calmebex.scalesingle.jni.ActivateUtils;
import cn.calmebex.scalesingle.jni.JniUtil;
import cn.calmebex.yoyolib.core.aidl.YoYoAidlUtil;
import cn.calmebex.yoyolib.core.aidl.YoYoItemInfo;
import cn.calmebex.yoyolib.data.db.AppDatabase;
import cn.calmebex.yoyolib.data.db.entity.LogMatchInfo;
import cn.calmebex.yoyolib.libs.bean.request.AIMatchingRequest;
import cn.calmebex.yoyolib.libs.bean.request.ActivateInfo;
import cn.calmebex.yoyolib.libs.bean.request.ActivateRequest;
import cn.calmebex.yoyolib.libs.bean.request.AiMarkRequest;
import cn.calmebex.yoyolib.libs.bean.request.CameraAreaRequest;
import cn.calmebex.yoyolib.libs.bean.request.DealLearnDataMapRuleRequest;
import cn.calmebex.yoyolib.libs.bean.request.DeleteSkuLearningRequest;
import cn.calmebex.yoyolib.libs.bean.request.ImageMarkInfoRequest;
import cn.calmebex.yoyolib.libs.bean.request.InitRequest;
import cn.calmebex.yoyolib.libs.bean.request.LearnModeRequest;
import cn.calmebex.yoyolib.libs.bean.request.MatchYoYoIconRequest;
import cn.calmebex.yoyolib.libs.bean.request.ScaleDataRequest;
import cn.calmebex.yoyolib.libs.bean.request.ShopBaseInfo;
import cn.calmebex.yoyolib.libs.bean.request.ShopInfoRequest;
import cn.calmebex.yoyolib.libs.bean.request.StudyDataRequest;
import cn.calmebex.yoyolib.libs.bean.request.SyncStudySkuMapRequest;
import cn.calmebex.yoyolib.libs.bean.request.UpdateSkuRequest;
import cn.calmebex.yoyolib.libs.bean.response.GetDeviceInfoReply;
import cn.calmebex.yoyolib.libs.bean.response.GetVersionReply;
import cn.calmebex.yoyolib.libs.bean.response.MatchingReply;
import cn.calmebex.yoyolib.libs.bean.response.StreamReply;
import cn.calmebex.yoyolib.libs.callback.HttpCallbackListener;
import cn.calmebex.yoyolib.libs.callback.IYoYoAIDLListener;
import cn.calmebex.yoyolib.libs.callback.IYoYoAiListener;
import cn.calmebex.yoyolib.libs.callback.IYoyoSdkInitListener;
import cn.calmebex.yoyolib.libs.enums.CameraModeEnum;
import cn.calmebex.yoyolib.libs.enums.SetStudyModeType;
import cn.calmebex.yoyolib.match.AiMatchManager;
import cn.calmebex.yoyolib.match.icon.IconMatchUtils;
import cn.calmebex.yoyolib.match.info.ConvertLog2LearnDataInfo;
import cn.calmebex.yoyolib.utils.CommonUtilsKt;
import cn.calmebex.yoyolib.utils.DictionaryUtil;
import cn.calmebex.yoyolib.utils.DownloadUtils;
import cn.calmebex.yoyolib.utils.PathConstant;
import cn.calmebex.yoyolib.utils.ScaleDataManager;
import cn.calmebex.yoyolib.utils.YoyoFileUtils;
import cn.calmebex.yoyolib.view.MainView;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.google.common.collect.Lists;
import com.norroro.engine.combean.RecogOutputBean;
import com.norroro.engine.combean.SdkConfigBean;
import com.norroro.engine.enums.MapSkuFeatSpaceProcessModeType;
import com.vallaria.ui.bean.ItemSkuIconBean;
import com.vallaria.ui.bean.dto.ActivateInfoDto;
import com.vallaria.ui.bean.dto.VersionDto;
import com.vallaria.ui.bean.request.DeviceInfoRequestKt;
import com.vallaria.ui.common.enums.RecognitionModelEnum;
import com.vallaria.ui.common.enums.WeightStableEnum;
import com.vallaria.ui.common.enums.YoYoActivityTagEnum;
import com.vallaria.ui.constants.YoyoSdkConfig;
import com.vallaria.ui.mvvm.learn.LearnActivity;
import com.vallaria.ui.mvvm.setting.YoyoSettingActivity;
import com.vallaria.yoyobase.log.LogExtKt;
import com.vallaria.yoyobase.utils.AppUtilsKt;
import com.vallaria.yoyobase.utils.NetWorkUtil;
import com.vallaria.yoyobase.utils.ThreadManager;
import com.vallaria.yoyobase.utils.ext.NumberExtKt;
import com.vallaria.yoyodata.bean.response.Reply;
import com.vallaria.yoyodata.constants.ReplyCode;
import com.vallaria.yoyodata.sp.SharedRecordUtil;
import com.vallaria.yoyodata.utils.ScBaseConfig;
import com.vallaria.yoyonet.bean.info.ErrorInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * All state lives in static fields, so every caller in the process shares one configuration, one
 * view and one set of listeners.
 */
public class YoYoUtils {
    /**
     * Set by the AIDL listener's connect and disconnect callbacks. Together with isInitSuccess, it
     * decides whether setScaleData forwards or buffers.
     */
    private static boolean isServiceConnect = false;

    /**
     * Reflects only the most recent onEventInit reply. A later reply whose code is not Success
     * clears it again.
     */
    private static boolean isInitSuccess = false;

    /**
     * Only ever set to false here. While it is false, a service connect or an init's success
     * replays the scale data buffered in the temp file.
     */
    private static boolean isScaleDataSuccess = false;

    /**
     * Created on the first successful init and set to null by unInit. While it is null, aiMatching
     * and aiMark return ErrNotInit.
     */
    private static MainView mainView;

    /**
     * Replaced only by a non-null argument to the five-argument init. Its onResInitSuccess is
     * called from inside init.
     */
    private static IYoyoSdkInitListener iYoyoSdkInitListener;

    /**
     * The caller's listener. Every init that passes its argument checks replaces it, even with
     * null, and while it is null, events are dropped after being cached.
     */
    private static IYoYoAiListener tempIyoyoAiListener;

    /**
     * Last reply passed to onEventInit. A repeated init replays it to the newly supplied listener.
     */
    private static Reply<?> tempInitReply;

    /**
     * Last reply passed to onEventActive, replayed in the same way as the cached init reply.
     */
    private static Reply<?> tempActiveReply;

    /**
     * Read by the service-connect callback to build the engine configuration, so it must be set
     * before the service connects.
     */
    private static YoyoSdkConfig yoyoSdkConfig;

    /**
     * Creates a default configuration on first use and keeps returning that same object until an
     * init with a config replaces it.
     */
    public static YoyoSdkConfig getYoyoSdkConfig() {
        if (yoyoSdkConfig == null) {
            yoyoSdkConfig = new YoyoSdkConfig();
        }
        return yoyoSdkConfig;
    }

    /**
     * Picks the value stored in ScBaseConfig: the "sn" entry from the file map when the key exists
     * and its string form is non-empty, otherwise the old value from DeviceInfoRequestKt. Three
     * separate cases fall back to the old value: an empty map, a missing key and an empty string.
     * For example, a map holding "sn" mapped to an empty string takes the old value.
     */
    private static void initConfig() {
        Map<String, String> map = YoyoFileUtils.getSnMapFile();
        if (map.isEmpty()) {
            LogExtKt.logE("获取SN失败，有可能是老版本升级新版本，使用老版本SN ：" + DeviceInfoRequestKt.getOldSn());
            ScBaseConfig.INSTANCE.setSn(DeviceInfoRequestKt.getOldSn());
        } else {
            if (map.containsKey("sn")) {
                String sn = String.valueOf(map.get("sn"));
                if (!sn.isEmpty()) {
                    LogExtKt.logI("获取SN成功 ：" + sn);
                    ScBaseConfig.INSTANCE.setSn(sn);
                } else {
                    LogExtKt.logE("获取SN失败，有可能是老版本升级新版本，使用老版本SN ：" + DeviceInfoRequestKt.getOldSn());
                    ScBaseConfig.INSTANCE.setSn(DeviceInfoRequestKt.getOldSn());
                }
            } else {
                LogExtKt.logE("获取SN失败，有可能是老版本升级新版本，使用老版本SN ：" + DeviceInfoRequestKt.getOldSn());
                ScBaseConfig.INSTANCE.setSn(DeviceInfoRequestKt.getOldSn());
            }
        }
    }

    /**
     * 服务是否已连接
     *
     * @return
     */
    public static boolean isIsServiceConnect() {
        return isServiceConnect;
    }

    /**
     * 使用yoyo 把sdk进行初始化
     *
     * @param context 初始化需要使用的上下文
     * @param request 初始化需要的数据
     */
    public static Reply<?> init(Context context, InitRequest request, IYoYoAiListener _IYoyoAiListener, YoyoSdkConfig _yoyoSdkConfig, IYoyoSdkInitListener _yoyoInitListener) {
        // A null listener keeps the one stored by an earlier init.
        if (_yoyoInitListener != null) {
            iYoyoSdkInitListener = _yoyoInitListener;
        }
        // Product line and root path are applied before delegating, so PathConstant already points
        // at the configured root when MainView is built and when the service-connect callback
        // reads the path.
        if (_yoyoSdkConfig != null) {
            yoyoSdkConfig = _yoyoSdkConfig;
            ScBaseConfig.INSTANCE.setProductType(_yoyoSdkConfig.getProductLine());
            PathConstant.INSTANCE.setPath(_yoyoSdkConfig.getRootPath());
            // Each of the three tunables is taken from the config only while the stored value
            // still equals the built-in default. A value changed earlier through a setter survives
            // a later init: if setAiMatchingNumber stored a non-default number, the config's
            // matching number is ignored.
            if (CommonUtilsKt.getAiMatchNumber() == ScBaseConfig.INSTANCE.getDefaultAiMatchNumber()) {
                CommonUtilsKt.setAiMatchNumber(_yoyoSdkConfig.getAiMatchingNumber());
            }

            if (CommonUtilsKt.getDistinguishSpeed() == ScBaseConfig.INSTANCE.getDefaultDistinguishSpeed()) {
                CommonUtilsKt.setDistinguishSpeed(_yoyoSdkConfig.getDistinguishSpeed());
            }

            if (CommonUtilsKt.getAiCheckMinWeight() == ScBaseConfig.INSTANCE.getDefaultAiCheckMinWeight()) {
                CommonUtilsKt.setAiCheckMinWeight(_yoyoSdkConfig.getMinimumIdentificationGram());

            }
            // Unlike the tunables above, the learning flag is overwritten and pushed to the engine
            // on every init that carries a config. This replaces any earlier
            // matchLearningRealMapRule choice.
            SharedRecordUtil.Companion.getInstance().saveDbInfo("isStudy", _yoyoSdkConfig.isMatchLearningRealMapRule());
            YoYoAidlUtil.Companion.getInstance().matchLearningRealMapRule(_yoyoSdkConfig.isMatchLearningRealMapRule());
        }

        return init(context, request, _IYoyoAiListener);
    }


    /**
     * 使用yoyo 把sdk进行初始化
     *
     * @param context 初始化需要使用的上下文
     * @param request 初始化需要的数据
     * @return 判断是否执行成功
     * <p>
     * 注意context使用的是当前Activity的还是使用的Application
     * 需要区分，否则在某些方法里无法正常创建控件
     */
    public static Reply<?> init(Context context, InitRequest request, IYoYoAiListener _IYoyoAiListener) {
        // Guarantees a config exists for the service-connect callback, even when callers use this
        // overload directly.
        if (yoyoSdkConfig == null) {
            yoyoSdkConfig = new YoyoSdkConfig();
        }
        // The checks below return before any static field changes, so a rejected call keeps the
        // previous listener and view.
        if (context == null) {
            return new Reply<Object>(ReplyCode.ErrParams, "当前传入的context为null");
        }
        if (request == null) {
            return new Reply<Object>(ReplyCode.ErrParams, "当前传入的initRequest为null");
        }

        if (TextUtils.isEmpty(request.getCode()) || TextUtils.isEmpty(request.getKey())) {
            return new Reply<Object>(ReplyCode.ErrParams, "请配置正确的code和key");
        }
        // The caller's listener is swapped in before the view is created or reused, so replayed
        // and new events reach this listener.
        tempIyoyoAiListener = _IYoyoAiListener;
        // Registering the AIDL listener is what later sets isServiceConnect and triggers the
        // replay of buffered scale data.
        YoYoAidlUtil.Companion.setMIYoYoAIDLListener(mIYoyoAIDLListener);
        ScaleDataManager.getInstance().setKey(request.getCode(), request.getKey());

        // Runs on every init, so the sn value is read again each time.
        initConfig();

        // Called synchronously after the arguments pass. It does not wait for the engine, whose
        // outcome arrives later through onEventInit.
        if (iYoyoSdkInitListener != null) {
            iYoyoSdkInitListener.onResInitSuccess();
        }

        // MainView is built once and kept until unInit. A second init leaves it as it is and just
        // replays the cached state.
        if (mainView == null) {
            // The view gets the internal listener rather than the caller's, so init and activation
            // replies are cached before they are forwarded.
            mainView = new MainView(context);
            mainView.setiYoYoAiListener(mIyoyoAiListener);
            //监听一次权限，在这监听是为了保证在yoyo.init()的上层代码不受权限影响
            if (context instanceof Activity) {
                // With an Activity, permissions are requested first. Any other Context goes
                // straight to initData because it cannot show a permission request.
                mainView.requestPermissions((Activity) context);
            } else {
                mainView.initData(context);
            }
        } else {
            // On a repeated init the engine is not started again. The cached activation reply is
            // sent first, then the cached init reply, so the new listener sees the same state as
            // before.
            if (tempIyoyoAiListener != null) {
                if (tempActiveReply != null) {
                    tempIyoyoAiListener.onEventActive(tempActiveReply);
                }
                if (tempInitReply != null) {
                    tempIyoyoAiListener.onEventInit(tempInitReply);
                }
            }
        }
        // Success here means only that the arguments were accepted. Whether the engine started is
        // reported by onEventInit.
        return new Reply<Object>(ReplyCode.Success, "Success");
    }

    /**
     * 请求接口,使用ai识别商品
     *
     * @param request 识别的方式、是否稳定、重量
     * @return 判断是否执行成功
     */
    public static Reply<?> aiMatching(AIMatchingRequest request) {

        if (mainView == null) {
            return new Reply<Object>(ReplyCode.ErrNotInit, "请先完成SDK初始化");
        }

        // A forced request ignores the stability field. Otherwise, unstable weight starts waiting
        // for a stable reading and stable weight matches at once. A stability value that is
        // neither still returns Success without doing anything.
        if (request.getType() == RecognitionModelEnum.Forcibly) {
            //请求一次强制识别 并且回调到 iyoyoAiListener 的 onEventAIMatching()这个方法上
            mainView.forceMatch(request.isLearnMode(), request.getWeight());
        } else {
            if (request.getStable() == WeightStableEnum.WeightNotStable) {
                //重量不稳定 要求开启识别特征提取线程 等待稳定的重量后 才进行ai识别 并且回调到 iyoyoAiListener  的 onEventAIMatching()这个方法上
                mainView.checkWeight(request.getWeight(), false, request.isLearnMode());
            } else if (request.getStable() == WeightStableEnum.WeightStable) {
                mainView.checkWeight(request.getWeight(), true, request.isLearnMode());
            }
        }
        return new Reply<Object>(ReplyCode.Success, "Success");
    }

    /**
     * 手动核实商品接口，当上面的请求识别后的回调方法中，返回的识别结果area值不为高时，需要用户在界面上自主选择key值（商品信息具体看方法内部实现）
     * 然后调用此接口，通过传入的key值，与之前保存的需要学习的用户商品图片进行学习
     *
     * @param request 传入之前点击的图片+手动选择修正后的key，用于修正错误的图片学习
     * @return 修改成功
     */

    public static Reply<?> aiMark(AiMarkRequest request) {
        LogExtKt.logI("调用aiMark:" + GsonUtils.toJson(request));
        if (mainView == null) {
            return new Reply<Object>(ReplyCode.ErrNotInit, "请先完成SDK初始化");
        }
        // The request needs a non-empty plu, a non-empty matchingTag and a non-null type before
        // selectLog runs.
        if (request == null || TextUtils.isEmpty(request.plu) || TextUtils.isEmpty(request.matchingTag) || request.type == null) {
            LogExtKt.logE("先点击识别，再点击看过，否则会出现调用aiMark参数错误的情况");
            return new Reply<Object>(ReplyCode.ErrParams, "先点击识别，再点击看过，否则会出现调用aiMark参数错误的情况");
        }
        mainView.selectLog(request);
        return new Reply<Object>(ReplyCode.Success, "Success");
    }


    /**
     * 根据传入的scaleDataRequest数据进行处理，服务或初始化未就绪时先缓存到本地
     *
     * @param request 传入重量、id
     * @return 是否执行成功
     */
    public static Reply<?> setScaleData(ScaleDataRequest request) {
        LogExtKt.logI("isServiceConnect : " + isServiceConnect + " isInitSuccess : " + isInitSuccess);
        // Both the service connection and a successful engine init are required. If either is
        // missing, the data is written to the temp file instead.
        if (isServiceConnect && isInitSuccess) {
            // On the main thread the transfer runs on the executor and this method returns at
            // once. On any other thread it runs synchronously, which is how replayScaleData's call
            // completes before it returns.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ThreadManager.getExecutorService().execute(() -> {
                    LogExtKt.logI("开启线程处理传秤,调用setScaleData");
                    ScaleDataManager.getInstance().initTransferData(request);
                });
            } else {
                LogExtKt.logI("调用setScaleData");
                ScaleDataManager.getInstance().initTransferData(request);
            }
        } else {
            if (!isInitSuccess) {
                LogExtKt.logE("初始化未成功，传称失败");
            }
            if (!isServiceConnect) {
                LogExtKt.logE("服务未启动成功，传称失败");
            }
            LogExtKt.logI("保存数据到本地：" + request.getData().size() + "条数据");
            // Writes the whole request as JSON and replaces earlier file contents, so only the
            // latest request is kept. Two calls made before the SDK is ready leave just the second
            // one to be replayed.
            boolean status = FileIOUtils.writeFileFromString(PathConstant.INSTANCE.getScaleDataTemp(), GsonUtils.toJson(request));
            if (status) {
                LogExtKt.logI("已保存" + request.getData().size() + "条数据");
                isScaleDataSuccess = false;
            }
        }
        // Success is returned whether the data was forwarded, buffered or not written at all.
        return new Reply<Object>(ReplyCode.Success, "Success");
    }


    /**
     * 可以通过这个方法来创建设置页面以及学习页面，
     *
     * @param tag 不同的tag代表不同的页面
     * @return 是否成功创建和跳转到页面
     */
    public static Reply<?> startYoYoActivity(Context context, YoYoActivityTagEnum tag) {
        try {
            LogExtKt.logI("调用startYoYoActivity:" + tag);
            Intent intent = null;

            // The MANAGER branch creates no Intent, so that tag falls through to the Unknown reply
            // just like an unrecognised tag.
            if (tag == YoYoActivityTagEnum.SETTING) {
                intent = new Intent(context, YoyoSettingActivity.class);
            } else if (tag == YoYoActivityTagEnum.STUDY) {
                intent = new Intent(context, LearnActivity.class);
            } else if (tag == YoYoActivityTagEnum.MANAGER) {
            }

            if (intent == null) {
                return new Reply<Object>(ReplyCode.Unknown, "请传入正确的页面参数");
            }

            // The flag lets the activity start from a non-Activity Context such as the
            // Application, which Android requires for that case.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return new Reply<Object>(ReplyCode.Success, "Success");
        } catch (Exception e) {
            // Any exception while starting, for example one from a null context, gives the same
            // Unknown reply as a wrong tag.
            e.printStackTrace();
            return new Reply<Object>(ReplyCode.Unknown, "请传入正确的页面参数");
        }
    }


    /**
     * 关闭sdk
     *
     * @return 成功
     */
    public static Reply<?> unInit() {
        // mainView is cleared at once, so a following init() builds a new view. Its teardown runs
        // on the executor, and the Success reply is returned before the engine is shut down.
        final MainView view = mainView;
        mainView = null;
        ThreadManager.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // The view is torn down before the native-library flags are reset and the map rule
                // and recognition are uninitialised.
                LogExtKt.logI("SDK start unInit");
                if (view != null) {
                    view.onViewDestroy();
                }
                // When the native library was initialised, JniUtil is flagged and soIsInit is
                // cleared, so the next init sees the library as not initialised.
                if (ScBaseConfig.INSTANCE.getSoIsInit()) {
                    JniUtil.Companion.setLoadSo(true);
                    ScBaseConfig.INSTANCE.setSoIsInit(false);
                }
                YoYoAidlUtil.Companion.getInstance().unInitMapRule();
                YoYoAidlUtil.Companion.getInstance().unInitRecognition();
                LogExtKt.logI("SDK unInit Success");
            }
        });
        return new Reply<Object>(ReplyCode.Success, "Success");
    }

    /**
     * 获取推流的byte【】
     *
     * @return 推流的byte【】
     */
    public static Reply<StreamReply> getCameraStream() {

        // The frame comes straight from the service. A null result is reported as a camera error.
        byte[] stream = YoYoAidlUtil.Companion.getInstance().getPictures();

        if (stream == null) {
            return new Reply<StreamReply>(ReplyCode.ErrCamera, "相机异常,请重启");
        }
        return new Reply<StreamReply>(ReplyCode.Success, "Success", new StreamReply(stream));
    }

    /**
     * 把当前内存中的所有数据保存为PTI 文件
     *
     * @return
     */
    public static Reply<?> saveStudyData() {
        LogExtKt.logI("调用saveStudyData");
        // Engine code 0 maps to Success, and any other code maps to ErrParams.
        int code = YoYoAidlUtil.Companion.getInstance().setMapDataManager(SetStudyModeType.SAVE);
        if (code == 0) {
            return new Reply<Object>(ReplyCode.Success, "Success");
        }
        return new Reply<Object>(ReplyCode.ErrParams, "保存失败");
    }

    /**
     * 接口传入商品信息、学习的数据地址、以及数据模式（增量or全量)
     *
     * @param request
     */
    public static Reply<?> saveStudyData(LearnModeRequest request) {
        // A null or empty image list or plu is rejected before the dictionary lookup.
        if (request.getMatchings() == null || request.getMatchings().isEmpty() || request.getPlu() == null || request.getPlu().isEmpty()) {
            return new Reply<Object>(ReplyCode.ErrParams, "学习数据不正确");
        }

        // The plu must already be present in the dictionary. Its item name is what gets attached
        // to each learned image.
        YoYoItemInfo yoItemInfo = DictionaryUtil.getInstance().findItemInfoByPlu(request.getPlu());
        if (yoItemInfo == null) {
            return new Reply<Object>(ReplyCode.ErrParams, "商品信息不存在");
        } else {
            // The item's state is updated once, before any image is learned.
            AiMatchManager.INSTANCE.updateShopState(yoItemInfo, request.getType());

            List<ImageMarkInfoRequest> list = request.getMatchings();
            // 学习
            for (ImageMarkInfoRequest imageMarkInfoRequest : list) {

                // Each image is learned with the request's plu and the image's own tag. Success is
                // returned after the loop without inspecting each image's result.
                AiMatchManager.INSTANCE.matchingLearnData(imageMarkInfoRequest.getImagePath(), request.getPlu(), imageMarkInfoRequest.getMatchingTag(), yoItemInfo.itemName);
            }
            return new Reply<Object>(ReplyCode.Success, "Success");
        }
    }

    /**
     * 接口传出引擎内存中的数据
     *
     * @return b
     */
    public static Reply<byte[]> getStudyData() {
        LogExtKt.logI("调用saveStudyData");
        // The engine's reply, including its byte data, is returned unchanged.
        return YoYoAidlUtil.Companion.getInstance().getMapDataManager(SetStudyModeType.EXPORT);
    }


    /**
     * 传入数据，把数据的PTI文件内容存储到引擎中
     *
     * @param request 传入的数据
     * @return c
     */
    public static Reply<?> setStudyData(@NonNull StudyDataRequest request) {
        LogExtKt.logI("调用setStudyData");
        // Data and mode go to the engine unchanged, and its Reply is returned directly.
        return YoYoAidlUtil.Companion.getInstance().setMapDataManager(request.getData(), request.getMode());
    }


    /**
     * 传入激活码等相关信息进行激活
     *
     * @return 返回激活的对象
     */
    public static Reply<?> initActivate(ActivateRequest request, HttpCallbackListener<String> listener) {
        // A missing activation info or an empty cdKey is rejected. Otherwise, the outcome arrives
        // only through the listener, and Success means the request was handed on.
        if (request.getActivateInfo() == null || TextUtils.isEmpty(request.getActivateInfo().getCdKey())) {
            LogExtKt.logE("请配置激活码");
            return new Reply<>(ReplyCode.ErrParams, "请配置激活码");
        }
        CommonUtilsKt.initActivation(request, listener);
        return new Reply<Object>(ReplyCode.Success, "Success");
    }


    /**
     * 获取sdk、识别、匹配、相机及机器的版本信息
     *
     * @return 版本信息
     */
    public static Reply<GetVersionReply> getSDKVersion() {
        String szCommName = YoYoAidlUtil.Companion.getInstance().nativeGetVersion();
        String mapRuleName = YoYoAidlUtil.Companion.getInstance().versionMapRule();
        String sdkVersion = AppUtilsKt.getAppVersionName();
        String cameraVersion = YoYoAidlUtil.Companion.getInstance().cameraInfo();
        String curMachineVersion = ActivateUtils.activateversion();
        GetVersionReply reply = new GetVersionReply();
        // The SDK, matching, identification and camera strings must all be non-empty, while the
        // machine version is not checked. On failure, the reply still carries an empty
        // GetVersionReply.
        if (szCommName.isEmpty() || mapRuleName.isEmpty() || sdkVersion.isEmpty() || cameraVersion.isEmpty()) {
            return new Reply<>(ReplyCode.ErrParams, "获取数据失败", reply);
        }
        reply.setSdkVersion(sdkVersion);
        reply.setMatchingVersion(mapRuleName);
        reply.setIdentifyVersion(szCommName);
        reply.setCameraVersion(cameraVersion);
        reply.setMachineVersion(curMachineVersion);
        return new Reply<>(ReplyCode.Success, "Success", reply);
    }


    /**
     * 远程获取当前YOYO设备
     * 的SN 、 macAddress 、
     * ip地址
     * 激活状态
     *
     * @return
     */
    public static Reply<?> getDeviceInfo(HttpCallbackListener<GetDeviceInfoReply> listener) {
        // The returned reply only reports that the request started. The device data reaches the
        // listener later.
        CommonUtilsKt.getDeviceInfo(new HttpCallbackListener<ActivateInfoDto>() {
            @Override
            public void onEventActivitySuccess(Reply<ActivateInfoDto> reply) {
                // Null data is reported through the success callback with an ErrParams code, not
                // through the failure callback. Callers must check the code in both cases.
                ActivateInfoDto bean = reply.getData();
                if (bean != null) {
                    // Copies the shop code, the cd key and the shop's name, contact and phone from
                    // the flat server object into the nested reply structure.
                    GetDeviceInfoReply deviceInfoReply = new GetDeviceInfoReply();
                    deviceInfoReply.setShopCode(bean.getShop_code());
                    ActivateInfo activateInfo = new ActivateInfo();
                    activateInfo.setCdKey(bean.getCd_key());
                    ShopBaseInfo shopBaseInfo = new ShopBaseInfo();
                    shopBaseInfo.setContact(bean.getShop_contact());
                    shopBaseInfo.setName(bean.getShop_name());
                    shopBaseInfo.setPhone(bean.getShop_contact_phone());
                    activateInfo.setShopInfo(shopBaseInfo);
                    deviceInfoReply.setActivateInfo(activateInfo);
                    listener.onEventActivitySuccess(new Reply<>(ReplyCode.Success, "获取成功", deviceInfoReply));
                } else {
                    listener.onEventActivitySuccess(new Reply<>(ReplyCode.ErrParams, "获取失败"));
                }
            }

            @Override
            public void onEventActivityFailure(Reply<ErrorInfo> reply) {
                listener.onEventActivityFailure(reply);
            }
        });
        return new Reply<>(ReplyCode.Success, "Sucess");
    }


    /**
     * 传入的店铺参数对象
     *
     * @param request 店铺名称 联系人 手机号，需要依次传入
     * @return 是否编辑成功
     */
    public static Reply<?> editShopInfo(ShopInfoRequest request, HttpCallbackListener<String> listener) {
        if (request == null || request.getShopInfo() == null) {
            return new Reply<Object>(ReplyCode.ErrParams, "数据错误");
        }
        // Each field is checked only when it is non-null, so null fields pass and are sent as
        // null. For example, a name "A" is rejected while a null name is accepted.
        ShopBaseInfo info = request.getShopInfo();
        if (info.getName() != null) {
            if (info.getName().length() < 2) {
                return new Reply<Object>(ReplyCode.ErrParams, "店名字数长度不能小于2");
            }
        }

        if (info.getContact() != null) {
            if (info.getContact().isEmpty()) {
                return new Reply<Object>(ReplyCode.ErrParams, "联系人名称不能为空白");
            }
        }
        if (info.getPhone() != null) {
            if (info.getPhone().isEmpty()) {
                return new Reply<Object>(ReplyCode.ErrParams, "手机号码不能为空白");
            }
        }
        // Names are cached locally only after the server reports success. A failed edit leaves the
        // cached values as they were.
        CommonUtilsKt.editShopInfo(info.getName(), info.getContact(), info.getPhone(), new HttpCallbackListener<String>() {
            @Override
            public void onEventActivitySuccess(@Nullable Reply<String> reply) {
                //缓存一份店铺信息
                CommonUtilsKt.setShopName(info.getName());
                CommonUtilsKt.setShopPeople(info.getContact());
                CommonUtilsKt.setShopPhone(info.getPhone());
                listener.onEventActivitySuccess(reply);
            }

            @Override
            public void onEventActivityFailure(@Nullable Reply<ErrorInfo> reply) {
                listener.onEventActivityFailure(reply);
            }
        });
        return new Reply<Object>(ReplyCode.Success, "Success");
    }


    /**
     * 修改相机的可识别区域的坐标
     *
     * @param request 点坐标
     * @return Success为成功，其他为失败
     */
    public static Reply<?> setCameraArea(CameraAreaRequest request) {
        LogExtKt.logE("输入的坐标点：" + GsonUtils.getGson().toJson(request));
        if (request == null) {
            LogExtKt.logE("输入的坐标点不正确,X轴的坐标范围是1~1920，Y轴的坐标范围是1~1080");
            return new Reply<Object>(ReplyCode.ErrParams, "输入的坐标点不正确");
        }

        // All eight corner coordinates must pass the range check, with X limited by 1920 and Y by
        // 1080. A single out-of-range value rejects the whole area, and nothing is stored.
        if (NumberExtKt.between(request.getLeftTopX(), 0, 1920) && NumberExtKt.between(request.getLeftTopY(), 0, 1080) &&
                NumberExtKt.between(request.getRightTopX(), 0, 1920) && NumberExtKt.between(request.getRightTopY(), 0, 1080) &&
                NumberExtKt.between(request.getRightBottomX(), 0, 1920) && NumberExtKt.between(request.getRightBottomY(), 0, 1080) &&
                NumberExtKt.between(request.getLeftBottomX(), 0, 1920) && NumberExtKt.between(request.getLeftBottomY(), 0, 1080)) {
            CommonUtilsKt.setCameraArea(request);
        } else {
            LogExtKt.logE("输入的坐标点不正确,X轴的坐标范围是1~1920，Y轴的坐标范围是1~1080");
            return new Reply<Object>(ReplyCode.ErrParams, "输入的坐标点不正确");
        }
        return new Reply<Object>(ReplyCode.Success, "Success");
    }


    /**
     * 用户通过传入的类型来执行引擎的命令
     *
     * @param mode 传入的类型
     * @return 是否执行成功
     */
    public static Reply<?> dealMapDataManager(SetStudyModeType mode) {
        LogExtKt.logI("调用saveStudyData");
        // Uses the same code mapping as saveStudyData: 0 is Success, and anything else gives the
        // same failure message for every mode.
        int code = YoYoAidlUtil.Companion.getInstance().setMapDataManager(mode);
        if (code == 0) {
            return new Reply<Object>(ReplyCode.Success, "Success");
        } else {
            return new Reply<Object>(ReplyCode.ErrParams, "保存失败");
        }
    }


    /**
     * 设置ai识别的数量
     *
     * @param num 当前识别返回的数目
     * @return 返回是否修改成功
     */
    public static Reply<?> setAiMatchingNumber(int num) {
        // No range check is made, and this value also decides whether a later init with a config
        // may override it.
        CommonUtilsKt.setAiMatchNumber(num);
        return new Reply<>(ReplyCode.Success, "Success");
    }

    /**
     * 动态学习开关
     *
     * @param isOpen
     * @return
     */
    public static Reply<?> matchLearningRealMapRule(boolean isOpen) {
        // The flag is saved to preferences before the engine call, so it stays stored even when
        // the engine returns a non-zero code.
        SharedRecordUtil.Companion.getInstance().saveDbInfo("isStudy", isOpen);
        int code = YoYoAidlUtil.Companion.getInstance().matchLearningRealMapRule(isOpen);
        if (code == 0) {
            return new Reply<Object>(ReplyCode.Success, "Success");
        } else {
            return new Reply<Object>(ReplyCode.ErrParams, "打开实时学习失败");
        }
    }

    /**
     * 更新当前plu的状态
     *
     * @param request
     * @return -1:更新plu数据失败 0：更新成功
     */
    public static Reply<?> updateSkuStatus(UpdateSkuRequest request) {
        if (request == null || request.getList() == null || request.getList().isEmpty()) {
            return new Reply<>(ReplyCode.ErrParams, "传入的数据不正确");
        }
        // 按每组1000条分组处理，任一组失败即返回失败
        List<List<YoYoItemInfo>> listArray = Lists.partition(request.getList(), 1000);
        int code = 0;
        for (List<YoYoItemInfo> infoList : listArray) {
            LogExtKt.logI("updateSkuStatus 开始处理数据");
            // A failing chunk does not stop the loop, so every chunk is still sent. The result is
            // -1 if any chunk failed.
            if (YoYoAidlUtil.Companion.getInstance().updateSkuStatus(infoList, request.getTag()) != 0) {
                code = -1;
            }
        }
        if (code == 0) {
            return new Reply<Object>(ReplyCode.Success, "Success");
        } else {
            return new Reply<Object>(ReplyCode.ErrParams, "更新plu数据失败");
        }
    }


    /**
     * 销毁特征等数据
     *
     * @param request
     * @return
     */
    public static Reply<?> deleteSkuLearningData(DeleteSkuLearningRequest request) {
        // Engine code 0 maps to Success, and any other code maps to the deletion failure message.
        int code = YoYoAidlUtil.Companion.getInstance().deleteSkuLearningData(request.getYoItemInfo());
        if (code == 0) {
            return new Reply<Object>(ReplyCode.Success, "Success");
        } else {
            return new Reply<Object>(ReplyCode.ErrParams, "删除学习数据失败");
        }
    }


    /**
     * 设置识别速度
     *
     * @param speed 速度值
     * @return Success为成功，其他为失败
     */
    public static Reply<?> setDistinguishSpeed(int speed) {
        // Stored without validation. Like the matching number, it then takes priority over the
        // config value on a later init.
        CommonUtilsKt.setDistinguishSpeed(speed);
        return new Reply<Object>(ReplyCode.Success, "Success");
    }


    /**
     * 设置最小识别克数
     *
     * @param number gram
     * @return 是否成功
     */
    public static Reply<?> setMinimumIdentificationGram(int number) {
        // Values below 2 are rejected: 1 gives ErrParams, while 2 is stored.
        if (number < 2) {
            return new Reply<Object>(ReplyCode.ErrParams, "最小识别克数不能小于2g");
        } else {
            CommonUtilsKt.setAiCheckMinWeight(number);
            return new Reply<Object>(ReplyCode.Success, "Success");
        }
    }


    /**
     * sku更新以及本地map更新
     */
    public static Reply<?> onSyncStudySkuMap(SyncStudySkuMapRequest request) {
        // Only the IP is validated. Port and mode pass through unchecked, and Success is returned
        // as soon as the download call returns.
        if (NetWorkUtil.ipCheck(request.getIp())) {
            CommonUtilsKt.downloadScaleLocalMap(request.getIp(), request.getPort(), request.getMode());
            return new Reply<Object>(ReplyCode.Success, "Success");
        } else {
            return new Reply<Object>(ReplyCode.ErrParams, "输入的IP地址不正确");
        }
    }


    /**
     * 处理学习数据的图的地址
     *
     * @param request
     * @return
     */
    public static Reply<?> dealLearnDataMapRule(@NonNull DealLearnDataMapRuleRequest request) {
        int code = -1;
        String defaultError;
        // The failure message is chosen from the type before validation. An unrecognised type is
        // still sent to the engine, and if that fails, the reply reads as a bad parameter type.
        if (request.getType() == MapSkuFeatSpaceProcessModeType.UPDATE_SKU_FEATURE.getType()) {
            defaultError = "矫正学习数据失败";
        } else if (request.getType() == MapSkuFeatSpaceProcessModeType.QUERY_SKU_FEATURE_LENGTH.getType()) {
            defaultError = "查询学习数据失败";
        } else {
            defaultError = "请输入正确的参数类型";
        }
        if (TextUtils.isEmpty(request.getRecogId()) || request.getList() == null || request.getList().isEmpty()) {
            return new Reply<Object>(ReplyCode.ErrParams, "请输入正确的参数类型");
        }

        // The recogId must match an entry in AiMatchManager's output map. A missing entry always
        // gives the correction-failure message, whatever the type.
        RecogOutputBean recogOutputBean = AiMatchManager.INSTANCE.getOutputAndRecordIdMap().get(request.getRecogId());
        if (recogOutputBean == null) {
            return new Reply<Object>(ReplyCode.ErrParams, "矫正学习数据失败");
        }
        code = YoYoAidlUtil.Companion.getInstance().dealLearnDataMapRule(recogOutputBean, request.getList(), request.getType());
        // Only -1 counts as failure, so any other engine code is reported as Success. For example,
        // a query type returning -1 yields the query-failure message.
        if (code == -1) {
            return new Reply<Object>(ReplyCode.ErrParams, defaultError);
        }
        return new Reply<Object>(ReplyCode.Success, "Success");
    }


    /**
     * 根据传入的类型、标识情况，切换或者输出当前的识别图
     *
     * @param mode 镜像或者其他数据
     */
    public static Reply<?> setCameraMode(@NonNull CameraModeEnum mode) {
        // Only the mode code is written to preferences. Nothing is sent to the engine or view from
        // here.
        SharedRecordUtil.Companion.getInstance().saveDbInfo("cameraMode", mode.getCode());
        return new Reply<Object>(ReplyCode.Success, "Success");
    }


    /**
     * 匹配本地是否存在这些商品的数据
     *
     * @param request
     * @return
     */
    public static Reply<ItemSkuIconBean> onMatchYoYoIconInfo(@NonNull MatchYoYoIconRequest request) {
        // A null result from the scale data manager is reported as a matching failure.
        ItemSkuIconBean bean = ScaleDataManager.getInstance().matchYoYoIconInfo(request.getItemInfoList());
        if (bean == null) {
            return new Reply<>(ReplyCode.ErrParams, "数据匹配失败，请重试");
        }
        return new Reply<ItemSkuIconBean>(ReplyCode.Success, "Success", bean);
    }


    /**
     * 获取子进程id
     */
    public static int getSubProcessId() {
        return YoYoAidlUtil.Companion.getInstance().getSubProcessId();
    }


    /**
     * 获取相机列表
     *
     * @return
     */
    public static Reply<String> getUsbCameraList() {
        // A null or empty list string from the service counts as a failure.
        String str = YoYoAidlUtil.Companion.getInstance().getUsbCameraList();
        if (str == null || str.isEmpty()) {
            return new Reply<>(ReplyCode.ErrParams, "获取相机列表失败");
        }
        return new Reply<>(ReplyCode.Success, "Success", str);
    }

    public static void setUsbCamera(String cameraName) {
        // The camera name is passed on without checks, and no result is reported.
        YoYoAidlUtil.Companion.getInstance().setUsbCamera(cameraName);
    }

    /**
     * 把之前保存的shopCode 传入到sdk中进行管理
     *
     * @param shopCode
     */
    public static void setShopCode(String shopCode) {
        CommonUtilsKt.setShopCode(shopCode);
    }

    /**
     * 判断当前商品是否被锁定
     *
     * @return 是否被锁定
     */
    public static Reply<Boolean> getLockStatus(@NonNull String nickName) {
        // An empty name is rejected, with false as the data.
        if (nickName.isEmpty()) {
            return new Reply<>(ReplyCode.ErrParams, "商品名称不能为空", false);
        }
        boolean isLocked = IconMatchUtils.INSTANCE.getLockStatus(nickName);
        return new Reply<>(ReplyCode.Success, "Success", isLocked);
    }

    /**
     * 根据商品的名称，获取商品的图片路径列表
     *
     * @param nickName 商品的名称
     * @return 图片路径列表
     */
    public static Reply<List<String>> getShopImageList(@NonNull String nickName) {
        List<String> list = IconMatchUtils.INSTANCE.getNickNameInfoMap(nickName);
        // An empty list gives ErrParams, whether the name is empty or simply has no images.
        if (list.isEmpty()) {
            return new Reply<>(ReplyCode.ErrParams, "商品名称不能为空");
        } else {
            return new Reply<>(ReplyCode.Success, "Success", list);
        }
    }

    //********************************************标注模块***强化学习********************************************************/

    /**
     * 根据log创建 DB 从而经过mapRule 产生学习数据
     * 1.更新DB 2.执行 map rule
     *
     * @param convertLog2LearnDataInfo 参数参照入参类
     */
    public static void createLearnedDataByLog(ConvertLog2LearnDataInfo convertLog2LearnDataInfo) {
        // Building the learn database entries and running the map rule are both left to
        // AiMatchManager.
        AiMatchManager.INSTANCE.createLearnedDataByLog(convertLog2LearnDataInfo);
    }

    /**
     * 查询可学习的logList
     *
     * @return logMatchInfoList
     */
    public static List<LogMatchInfo> queryLearnLogV2() {
        List<LogMatchInfo> list;
        try {
            // Any database exception is printed and turned into an empty list, so callers cannot
            // tell a failure from having no learnable logs.
            list = AppDatabase.Companion.getInstance().getLogMatchInfoDao().getLearnLogInfoV2();
        } catch (Exception e) {
            e.printStackTrace();
            list = new ArrayList<>();
        }
        return list;
    }


    /**
     * 获取当前的识别数目
     *
     * @return 识别数目
     */
    public static Reply<Integer> getAiMatchingNumber() {
        // Reads the stored value, which always comes back as Success.
        int num = CommonUtilsKt.getAiMatchNumber();
        return new Reply<>(ReplyCode.Success, "Success", num);
    }

    /**
     * 获取当前的识别速度
     *
     * @return 速度值
     */
    public static Reply<Integer> getDistinguishSpeed() {
        int num = CommonUtilsKt.getDistinguishSpeed();
        return new Reply<>(ReplyCode.Success, "Success", num);
    }


    /**
     * 获取最小识别克数
     *
     * @return 识别克数
     */
    public static Reply<Integer> getMinimumIdentificationGram() {
        int gram = CommonUtilsKt.getAiCheckMinWeight();
        return new Reply<>(ReplyCode.Success, "Success", gram);
    }


    /**
     * 获取最新的版本信息，结果通过callback返回
     */
    public static void getCloudSoLastVersions(HttpCallbackListener<List<VersionDto>> callback) {
        // Each lambda returns null to meet the return value required by the Kotlin function type.
        // The outcome is reported only through the callback.
        CommonUtilsKt.getCloudSoLastVersions(version -> {
            callback.onEventActivitySuccess(new Reply<List<VersionDto>>(ReplyCode.Success, "Success", version));
            return null;
        }, err -> {
            callback.onEventActivityFailure(new Reply<>(ReplyCode.ErrCamera, "获取版本失败", err));
            return null;
        });
    }


    /**
     * 下载云端map
     *
     * @param url
     */
    public static void downloadCloudMap(@NonNull String url) {
        // An empty URL returns without a download and without any callback.
        if (url.isEmpty()) {
            return;
        }
        DownloadUtils.Companion.downloadCloudMap(url);
    }


    /**
     * 保存点，参照实施文档调用
     */
    public static void savePoint() {
        // Delegates to CommonUtilsKt without any checks.
        CommonUtilsKt.savePoint();
    }

    //***************************************************回调函数*文档无需参照***********************************************
    private static final IYoYoAIDLListener mIYoyoAIDLListener = new IYoYoAIDLListener() {
        @Override
        public void onServiceConnect() {
            isServiceConnect = true;
            // The loading options are first copied into ScBaseConfig, then the bean is built from
            // ScBaseConfig and PathConstant. The engine therefore receives the same values the
            // rest of the SDK reads, including the root path set by init.
            if (yoyoSdkConfig != null) {
                ScBaseConfig.INSTANCE.setLoadSoDynamically(yoyoSdkConfig.isLoadSoDynamically());
                ScBaseConfig.INSTANCE.setOnlyLoad3288(yoyoSdkConfig.isOnlyLoad3288());
                ScBaseConfig.INSTANCE.setSdkDistinguishThreadNum(yoyoSdkConfig.getSdkDistinguishThreadNum());
                ScBaseConfig.INSTANCE.setProductType(yoyoSdkConfig.getProductLine());
                SdkConfigBean sdkConfigBean = new SdkConfigBean();
                sdkConfigBean.setLoadSoDynamically(ScBaseConfig.INSTANCE.isLoadSoDynamically());// 动态加载so文件
                sdkConfigBean.setRootPath(PathConstant.INSTANCE.getPath());// 根路径
                sdkConfigBean.setOnlyLoad3288(ScBaseConfig.INSTANCE.isOnlyLoad3288());// 是否只加载3288的so
                sdkConfigBean.setSdkDistinguishThreadNum(ScBaseConfig.INSTANCE.getSdkDistinguishThreadNum());// 算法线程数
                sdkConfigBean.setProductLine(ScBaseConfig.INSTANCE.getProductType());// 产品线
                YoYoAidlUtil.Companion.getInstance().setSdkConfigBean(sdkConfigBean);
            }
            LogExtKt.logI("service connect success ");
            // Replayed data is forwarded only if init has also succeeded. Otherwise, setScaleData
            // writes it back to the temp file for the init callback to replay.
            replayScaleData();
        }

        @Override
        public void onServiceDisconnect() {
            // While disconnected, later setScaleData calls buffer their data until the next
            // connect replays it.
            isServiceConnect = false;
            LogExtKt.logI("service connect fail ");
        }
    };

    /**
     * Hands the scale data buffered in the temp file on to setScaleData, on a service connect and
     * again when init succeeds, since it is forwarded only once both are ready.
     */
    private static void replayScaleData() {
        if (!isScaleDataSuccess) {
            //把本地的秤信息迁移至service中
            if (FileUtils.isFileExists(PathConstant.INSTANCE.getScaleDataTemp())) {
                String stringJson = FileIOUtils.readFile2String(PathConstant.INSTANCE.getScaleDataTemp());
                // An empty file is left in place and nothing is sent.
                if (!stringJson.isEmpty()) {
                    try {
                        ScaleDataRequest scaleDataRequest = GsonUtils.fromJson(stringJson, ScaleDataRequest.class);
                        if (scaleDataRequest != null) {
                            // The file is deleted before the request is handed on. If the SDK is
                            // not fully ready, setScaleData writes it back, so exactly one copy is
                            // kept and nothing is forwarded twice.
                            FileUtils.delete(PathConstant.INSTANCE.getScaleDataTemp());
                            YoYoUtils.setScaleData(scaleDataRequest);
                        }
                    } catch (Exception e) {
                        LogExtKt.logE(e.getMessage());
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * Passed to MainView as its only listener. Each event reads tempIyoyoAiListener when it fires,
     * so a later init's listener receives every event after it is set.
     */
    private static final IYoYoAiListener mIyoyoAiListener = new IYoYoAiListener() {

        /**
         * ai识别完成的方法 如果使用了 参考public static Reply<?> aiMatching()这个方法 中的第一个方法来识别商品 那么 就会触发这个方法！！！
         * 需要注意这个返回值
         *
         * @param response
         */
        @Override
        public void onEventAIMatching(Reply<MatchingReply> response) {
            // Match results are not cached. They are dropped when no caller listener is set.
            if (tempIyoyoAiListener != null) {
                tempIyoyoAiListener.onEventAIMatching(response);
            }
        }

        /**
         * 单纯表示初始化状态
         * @param reply
         */
        @Override
        public void onEventInit(Reply<?> reply) {
            // Only a Success reply lets setScaleData forward its data. The reply is cached for
            // replay by a later init().
            isInitSuccess = reply.getCode() == ReplyCode.Success;
            LogExtKt.logI("sdk init " + reply.getCode());
            // The reply is cached before forwarding, so a repeated init can send it to a new
            // listener.
            tempInitReply = reply;
            if (tempIyoyoAiListener != null) {
                tempIyoyoAiListener.onEventInit(reply);
            }
            // A successful init can now flush data that was buffered while only the service was
            // connected.
            replayScaleData();
        }

        /**
         * 单纯表示激活状态
         */
        @Override
        public void onEventActive(Reply<?> response) {
            // Only cached and forwarded. Activation does not affect whether scale data is
            // forwarded.
            tempActiveReply = response;
            if (tempIyoyoAiListener != null) {
                tempIyoyoAiListener.onEventActive(response);
            }
        }
    };


}
