/*
 * Declares a Retrofit service whose suspend methods each map to one backend HTTP endpoint, so
 * Retrofit builds the implementation and callers await each request inside a coroutine. Replies
 * come wrapped in ListHttpResponse or ObjectHttpResponse, with a DTO where the payload is parsed
 * and Any where it is left untyped. Callers pass data in three ways: a prebuilt okhttp RequestBody
 * whose content they encode themselves, typed request classes that the Retrofit converter
 * serializes, or a QueryMap whose entries become GET query parameters. Every path starts with "/",
 * so Retrofit resolves it against the root of the base URL's host, and any path part of that base
 * URL is dropped.
 */
package com.vallaria.net.http

import com.vallaria.ui.bean.dto.ActivateInfoDto
import com.vallaria.ui.bean.dto.CloudActivateInfoDto
import com.vallaria.ui.bean.dto.IconMatchDto
import com.vallaria.ui.bean.dto.MapFileDto
import com.vallaria.ui.bean.dto.QiNiuConfigDto
import com.vallaria.ui.bean.dto.ShopInfoDto
import com.vallaria.ui.bean.dto.VersionDto
import com.vallaria.ui.bean.request.ShopInfoRequest
import com.vallaria.ui.bean.request.SkuInfoRequest
import com.vallaria.ui.bean.request.UploadLogRequest
import com.vallaria.ui.bean.request.ZipFileNotifyRequest
import com.vallaria.ui.bean.request.ZipFileRequest
import com.vallaria.yoyonet.http.ListHttpResponse
import com.vallaria.yoyonet.http.ObjectHttpResponse
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * sdk相关
 */
interface YoyoSdkApi {

    /**
     * 获取最新的软件版本
     */
    @GET("/api/v2/app/version/latest")
    suspend fun getLastVersions(): ListHttpResponse<VersionDto>


    /**
     * 创建激活信息
     */
    @POST("/api/v2/device/createActive")
    suspend fun createActive(@Body body: RequestBody): ObjectHttpResponse<CloudActivateInfoDto>

    /**
     * 获取激活信息
     */
    @POST("/api/v2/device/info")
    suspend fun deviceInfo(@Body body: RequestBody): ObjectHttpResponse<ActivateInfoDto>

    /**
     * 获取图标库
     */
    @GET("/api/v2/keyword/match/table")
    suspend fun getAllIconMatchData(): ObjectHttpResponse<IconMatchDto>


    /**
     * 获取地图文件的下载地址
     */
    @GET("/api/v2/vendor/map/file")
    suspend fun downloadMapFile(
        @Query("vendor_key") vendor_key: String
    ): ObjectHttpResponse<MapFileDto>

    /**
     * 通知服务器设备当前的版本
     */
    @POST("/api/v2/device/version")
    suspend fun updateDeviceVersion(@Body body: RequestBody): ObjectHttpResponse<Any>

    /**
     * 上传日志
     */
    @POST("/api/v2/device/log")
    suspend fun deviceLog(@Body body: UploadLogRequest): ObjectHttpResponse<Any>

    /**
     * Sends a ZipFileRequest that the Retrofit converter serializes, and leaves the reply untyped.
     */
    @POST("/api/v2/shop/learn/file/upload")
    suspend fun uploadZipFile(@Body body: ZipFileRequest): ObjectHttpResponse<Any>

    /**
     * Posts a caller-built body to the SDK push-notify path, so this call itself downloads
     * nothing, and the reply is left untyped.
     */
    @POST("/api/push/notify/SDK")
    suspend fun downloadZipFile(@Body body: RequestBody): ObjectHttpResponse<Any>

    /**
     * Reports on a learn file through a ZipFileNotifyRequest that the converter serializes, and
     * leaves the reply untyped.
     */
    @POST("/api/v2/shop/learn/file/report")
    suspend fun uploadZipFileNotify(@Body body: ZipFileNotifyRequest): ObjectHttpResponse<Any>

    /**
     * 获取商品列表
     */
    @POST("/wx/goods/list")
    suspend fun goodList(@Body body: RequestBody): ObjectHttpResponse<Any>

    /**
     * 获取商品详情
     */
    @GET("/wx/goods/info")
    suspend fun goodsInfo(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): ObjectHttpResponse<Any>

    /**
     * 上架商品
     */
    @POST("/wx/goods/on")
    suspend fun goodsOn(@Body body: RequestBody): ObjectHttpResponse<Any>

    /**
     * 锁定商品
     */
    @POST("/wx/goods/lock")
    suspend fun goodsLock(@Body body: RequestBody): ObjectHttpResponse<Any>

    /**
     * 编辑商品价格
     */
    @POST("/wx/goods/edit/price")
    suspend fun goodsEditPrice(@Body body: RequestBody): ObjectHttpResponse<Any>

    /**
     * 获取价格历史记录
     */
    @GET("/wx/goods/history/price")
    suspend fun goodsHistoryPrice(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): ObjectHttpResponse<Any>

    /**
     * 商品更换图片
     */
    @POST("/wx/goods/icon/choose")
    suspend fun goodsIconChoose(@Body body: RequestBody): ObjectHttpResponse<Any>

    /**
     * 主动查询SDK是否解绑
     */
    @GET("/wx/device/ms/unbound")
    suspend fun deviceUnbound(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): ObjectHttpResponse<Any>

    /**
     * 直接删除商品
     */
    @POST("/wx/goods/delete")
    suspend fun goodsDeleteSku(@Body body: RequestBody): ObjectHttpResponse<Any>

    /**
     * 编辑商品状态
     */
    @POST("/wx/goods/edit/status")
    suspend fun goodsEditStatus(@Body body: RequestBody): ObjectHttpResponse<Any>

    /**
     * 设备初始化
     */
    @GET("/wx/device/initialize")
    suspend fun deviceInitialize(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): ObjectHttpResponse<Any>

    /**
     * Posts a caller-built body to the /wx push-notify path, which is separate from the SDK notify
     * path used by downloadZipFile.
     */
    @POST("/wx/push/notify")
    suspend fun notifyWxPush(@Body body: RequestBody): ObjectHttpResponse<Any>

    /**
     * 上传商品资料
     */
    @POST("/api/v2/sku/skusave")
    suspend fun uploadTransSkuData(
        @Body body: SkuInfoRequest
    ): ObjectHttpResponse<Any>

    /**
     * 云端的店铺信息
     */
    @GET("/api/v2/shop/info")
    suspend fun getCloudShopInfo(): ObjectHttpResponse<ShopInfoDto>

    /**
     * 编辑（修改）云端的店铺信息
     */
    @PUT("/api/v2/shop/info")
    suspend fun editCloudShopInfo(
        @Body body: ShopInfoRequest
    ): ObjectHttpResponse<Any>


    /**
     * 获取七牛token
     */
    @GET("/api/v2/device/identifyImageUpToken")
    suspend fun getCloudQiNiuConfig(): ObjectHttpResponse<QiNiuConfigDto>

    /**
     * Calls a different path from getCloudQiNiuConfig but parses the reply into the same
     * QiNiuConfigDto, so both endpoints must return that shape.
     */
    @GET("/api/v2/device/file/token")
    suspend fun getCloudQiNiuConfigV2(): ObjectHttpResponse<QiNiuConfigDto>

    /**
     * 上传七牛匹配日志
     */
    @POST("/api/v2/data/matching/logs")
    suspend fun uploadMatchLogBatch(@Body body: RequestBody): ObjectHttpResponse<Any>
}
