/*
 * Sends the app's cloud requests through one shared instance and never blocks the caller. Most
 * public methods pack their arguments and callbacks into a task object and launch it as the body
 * of a new coroutine on the IO dispatcher, then return at once. Results come back only through the
 * callbacks or listener passed in. A few methods check a condition first: deviceInfo needs the
 * vendor code and key in ScaleDataManager, and the QiNiu loaders need
 * ScBaseConfig.isActivateStatusAi. All tasks share the one API client held in the companion
 * object.
 */
package com.vallaria.net.http

import cn.calmebex.yoyolib.libs.bean.request.ActivateRequest
import cn.calmebex.yoyolib.libs.callback.HttpCallbackListener
import cn.calmebex.yoyolib.libs.callback.IYoYoAiListener
import cn.calmebex.yoyolib.utils.ScaleDataManager
import com.vallaria.ui.bean.dto.ActivateInfoDto
import com.vallaria.ui.bean.dto.IconMatchDto
import com.vallaria.ui.bean.dto.MapFileDto
import com.vallaria.ui.bean.dto.VersionDto
import com.vallaria.ui.bean.request.SkuInfoRequest
import com.vallaria.yoyobase.log.logE
import com.vallaria.yoyobase.log.logI
import com.vallaria.yoyobase.utils.ext.empty
import com.vallaria.yoyobase.utils.ext.invalid
import com.vallaria.yoyobase.utils.ext.shortToast
import com.vallaria.yoyodata.utils.ScBaseConfig
import com.vallaria.yoyonet.bean.info.ErrorInfo
import com.vallaria.yoyonet.bean.info.LogsInfo
import com.vallaria.yoyonet.http.client.YoyoSdkHttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CommonHttpService {

    companion object {
        /**
         * Built once when the companion is first loaded, so every request in the process goes
         * through the same HTTP client.
         */
        private val server = YoyoSdkHttpClient(String.empty())
        /**
         * internal so that code in this module can reach the API directly as well as through
         * getClient.
         */
        internal val client = server.createService(YoyoSdkApi::class.java)
        private var instance: CommonHttpService? = null
        /**
         * The second null check inside synchronized stops two threads that both passed the first
         * check from each creating an instance.
         */
        fun getInstance(): CommonHttpService =
            instance ?: synchronized(this) {
                instance ?: CommonHttpService().also { instance = it }
            }
    }

    /**
     * Returns the companion's shared client, the same object on every call and for every instance.
     */
    fun getClient(): YoyoSdkApi {
        return client
    }

    /**
     * 下载图纸文件
     */
    fun downloadMapFile(
        vendorKey: String?,
        actionSuccess: (MapFileDto) -> Unit,
        actionError: (ErrorInfo) -> Unit
    ) {
        // The scope is created and dropped on each call, so the caller has no handle to cancel the
        // request once it starts.
        CoroutineScope(Dispatchers.IO).launch(
            block = DownloadMapFileTask(
                vendorKey,
                actionError,
                actionSuccess
            )
        )
    }

    /**
     * 上传 zip 文件
     */
    fun uploadZipFile(
        fileKey: String?,
        fileMd5: String?,
        fileSize: Long,
        actionSuccess: () -> Unit,
        actionError: (ErrorInfo) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch(
            block = UploadZipFileTask(
                fileKey,
                fileMd5,
                fileSize,
                actionError,
                actionSuccess
            )
        )
    }

    /**
     * 通知
     */
    fun notifyCloudZipFile(
        batchDeviceId: String,
        status: Int,
        actionSuccess: () -> Unit,
        actionError: (ErrorInfo) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch(
            block = NotifyCloudZipFileTask(
                batchDeviceId,
                status,
                actionError,
                actionSuccess
            )
        )
    }

    /**
     * 编辑店铺信息
     */
    fun editShopInfo(
        name: String?,
        contact: String?,
        contactPhone: String?,
        listener: HttpCallbackListener<String>,
    ) {
        CoroutineScope(Dispatchers.IO).launch(
            block = EditShopInfoTask(
                name,
                contact,
                contactPhone,
                listener,
            )
        )
    }

    /**
     * 激活设备
     */
    fun initActivate(
        request: ActivateRequest,
        listener: HttpCallbackListener<String>
    ) {
        CoroutineScope(Dispatchers.IO).launch(
            block = InitActivateTask(
                request,
                listener
            )
        )
    }

    /**
     * 获取设备激活信息
     */
    fun deviceInfo(
        actionSuccess: (ActivateInfoDto) -> Unit,
        actionError: (ErrorInfo) -> Unit,
        iYoYoAiListener: IYoYoAiListener? = null
    ) {
        // Checked on the calling thread before anything is launched. If either value is null or
        // empty, the user sees a toast, the error is logged, and no callback is invoked.
        if (ScaleDataManager.getInstance().code.isNullOrEmpty() ||
            ScaleDataManager.getInstance().key.isNullOrEmpty()
        ) {
            "请填写厂商code和厂商key".shortToast()
            logE("请填写厂商code和厂商key")
            return
        }
        // Unlike the other tasks, this one also receives the optional AI listener.
        CoroutineScope(Dispatchers.IO).launch(
            block = DeviceInfoTask(
                iYoYoAiListener,
                actionError,
                actionSuccess,
            )
        )
    }

    /**
     * 获取云端已发布的so文件的最新的版本信息
     */
    fun getCloudSoLastVersions(
        actionSuccess: (List<VersionDto>) -> Unit,
        actionError: (ErrorInfo) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch(
            block = GetCloudSoLastVersionsTask(
                actionError,
                actionSuccess
            )
        )
    }

    /**
     * 上传匹配过程日志到云端
     */
    fun uploadMatchLog(
        logs: String?,
        actionSuccess: () -> Unit,
        actionError: (ErrorInfo) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch(
            block = UploadMatchLogTask(
                logs,
                actionError,
                actionSuccess
            )
        )
    }

    /**
     * 上传商品数据到云端
     */
    fun uploadTransSkuData(
        data: SkuInfoRequest,
        actionSuccess: () -> Unit,
        actionError: (ErrorInfo) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch(
            block = UploadTransSkuDataTask(
                data,
                actionError,
                actionSuccess
            )
        )
    }

    /**
     * 获取七牛配置
     */
    private fun getQiNiuConfig(
        actionSuccess: (String) -> Unit,
        actionError: (ErrorInfo) -> Unit
    ) {
        // Private, and reached only through loadQiNiuConfig with the fixed token and error
        // actions.
        CoroutineScope(Dispatchers.IO).launch(
            block = GetQiNiuConfigTask(
                actionError,
                actionSuccess
            )
        )
    }

    /**
     * 获取七牛配置
     */
    private fun getQiNiuConfigV2(
        actionSuccess: (() -> Unit)? = null,
        actionError: ((ErrorInfo) -> Unit)? = null
    ) {
        // Both callbacks may be null, so the task has to cope with having no one to notify.
        CoroutineScope(Dispatchers.IO).launch(
            block = GetQiNiuConfigV2Task(
                actionError,
                actionSuccess
            )
        )
    }

    /**
     * 获取匹配id相关图标
     */
    fun loadIconMatchData(
        actionSuccess: (IconMatchDto) -> Unit,
        actionError: (ErrorInfo) -> Unit
    ) {
        // The result comes back only through the callbacks. Nothing is returned or stored here.
        CoroutineScope(Dispatchers.IO).launch(
            block = LoadIconMatchDataTask(
                actionError,
                actionSuccess
            )
        )
    }

    /**
     * 更新当前app 版本信息
     */
    fun updateVersionInfo(actionError: (ErrorInfo) -> Unit) {
        // Takes only an error callback, so the caller learns nothing when the update succeeds.
        CoroutineScope(Dispatchers.IO).launch(
            block = UpdateVersionInfoTask(
                actionError
            )
        )
    }

    /**
     * 上传日志到云端
     */
    fun uploadDeviceLog(
        logs: List<LogsInfo>,
        actionSuccess: () -> Unit,
        actionError: (ErrorInfo) -> Unit
    ) {
        // Logged on the caller's thread, before the upload is queued.
        logI("上传日志开始")
        CoroutineScope(Dispatchers.IO).launch(
            block = UploadDeviceLogTask(
                logs,
                actionError,
                actionSuccess
            )
        )
    }

    /**
     * 主动获取七牛配置
     */
    fun loadQiNiuConfig() {
        // When the device is not activated, nothing is requested and nothing is reported.
        if (ScBaseConfig.isActivateStatusAi) {
            getQiNiuConfig(QiNiuConfigTokenAction, QiNiuConfigErrorAction)
        }
    }

    /**
     * 主动获取七牛配置
     */
    fun loadQiNiuConfigV2() {
        if (ScBaseConfig.isActivateStatusAi) {
            // Passes only the fixed error action, so a successful load notifies no one.
            getQiNiuConfigV2(actionError = QiNiuConfigV2ErrorAction)
        }
    }

    /**
     * 主动获取七牛配置
     */
    fun loadQiNiuConfigV2(
        actionSuccess: (() -> Unit)? = null,
        actionError: ((ErrorInfo) -> Unit)? = null
    ) {
        // Unlike the no-argument overload, this one does not stay silent when the device is not
        // activated.
        if (ScBaseConfig.isActivateStatusAi) {
            getQiNiuConfigV2(actionSuccess, actionError)
        } else {
            // Reports the inactive device through actionError with the Int.invalid() code. If
            // actionError is null, nothing happens.
            actionError?.invoke(ErrorInfo("设备未激活", Int.invalid()))
        }
    }

}
