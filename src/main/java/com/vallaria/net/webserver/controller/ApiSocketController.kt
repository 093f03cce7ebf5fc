/*
 * Serves a POST endpoint whose JSON body names a zip file URL, its expected MD5 and a batch device
 * id, then downloads and installs that zip. Inside the download callback the file is hashed,
 * unzipped into PathConstant.pathSkuAdd and merged through setMapDataManager, and the zip and
 * extraction directory are deleted on success. The result is reported to the cloud through notify,
 * with 1 for success and 0 for failure. The HTTP reply itself only says whether a non-empty body
 * arrived, not how the install went.
 */
package com.vallaria.net.webserver.controller

import android.util.Log
import cn.calmebex.yoyolib.libs.enums.SetStudyModeType
import cn.calmebex.yoyolib.utils.PathConstant
import cn.calmebex.yoyolib.utils.setMapDataManager
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ZipUtils
import com.yanzhenjie.andserver.annotation.PostMapping
import com.yanzhenjie.andserver.annotation.RestController
import com.yanzhenjie.andserver.http.HttpRequest
import com.yanzhenjie.andserver.http.HttpResponse
import com.yanzhenjie.andserver.util.DigestUtils
import com.vallaria.net.http.CommonHttpService
import com.vallaria.net.websocket.WebBodyInfo
import com.vallaria.yoyobase.log.SLogUtils
import com.vallaria.yoyobase.log.logE
import com.vallaria.yoyobase.log.logI
import com.vallaria.yoyonet.utils.DownloadUtils
import org.json.JSONObject
import java.io.File

/**
 * api控制类
 */
@RestController
class ApiSocketController {

    /**
     * A body that lacks learnFileUrl, fileMd5 or batchDeviceId makes JSONObject.getString throw
     * before any download starts.
     */
    @PostMapping("/api/push/notify/SDK")
    fun asyncZipFileDownloadMap(httpRequest: HttpRequest, httpResponse: HttpResponse): String {
        SLogUtils.i(httpResponse.status.toString())
        var json = httpRequest.body?.string()
        // A null or empty body skips the download and replies with code -1 and result false.
        if (!json.isNullOrEmpty()) {
            return JSONObject(json).run {
                SLogUtils.i("asyncZipFileDownloadMap:$json")
                val url = getString("learnFileUrl")
                val fileMd5 = getString("fileMd5")
                val batchDeviceId = getString("batchDeviceId")

                logE("asyncZipFileDownloadMap : learnFileUrl == $url   fileMd5 : $fileMd5   batchDeviceId : $batchDeviceId")

                // A null file is treated as a failed download and reported with status 0; every
                // outcome inside this callback goes out through notify.
                DownloadUtils.getInstance().downloadZipFile(url) {
                    if (null != it) {
                        logE("asyncZipFileDownloadMap : file === ${it.absolutePath}")
                        val inputStream = it.inputStream()
                        try {
                            // The == comparison is exact, so fileMd5 must match this hex string
                            // character for character, including letter case.
                            val md5 = DigestUtils.md5DigestAsHex(inputStream)
                            if (md5 == fileMd5) {
                                // Empties the extraction directory first so that only this zip's
                                // contents are in it when the merge runs.
                                FileUtils.deleteFilesInDir(PathConstant.pathSkuAdd)
                                logE("asyncZipFileDownloadMap : pathSkuAdd is path === ${PathConstant.pathSkuAdd}")
                                val status =
                                    FileUtils.createOrExistsDir(PathConstant.pathSkuAdd)
                                if (status) {
                                    val zipStatus =
                                        ZipUtils.unzipFile(
                                            it,
                                            File(PathConstant.pathSkuAdd)
                                        )
                                    // unzipFile returns the list of extracted files, so an empty
                                    // list is counted as a failed unzip.
                                    if (zipStatus.size > 0) {
                                        val deleteZip = FileUtils.delete(it)
                                        if (deleteZip) {
                                            logI("zip文件删除文件成功 ==== ${it.absolutePath}")
                                        }
                                        val files =
                                            FileUtils.listFilesInDir(PathConstant.pathSkuAdd)
                                        logE("asyncZipFileDownloadMap unzip is files: ${GsonUtils.getGson().toJson(files)}")
                                        // The code treats a return of 0 as a successful merge;
                                        // only then is the extraction directory removed and status
                                        // 1 sent.
                                        val add = setMapDataManager(SetStudyModeType.MERGER)
                                        if (add == 0) {
                                            FileUtils.delete(PathConstant.pathSkuAdd)
                                            notify(batchDeviceId, 1)
                                            SLogUtils.i("下载的文件解压成功")
                                        } else {
                                            notify(batchDeviceId, 0)
                                            SLogUtils.e("下载的文件解压失败,status :$add path === ${PathConstant.pathSkuAdd}")
                                        }
                                    } else {
                                        notify(batchDeviceId, 0)
                                        SLogUtils.e("下载的文件解压失败,zipStatus.size:${zipStatus.size}")
                                    }
                                } else {
                                    notify(batchDeviceId, 0)
                                    SLogUtils.e("下载的文件解压失败,file exit:${status}")
                                }
                            } else {
                                notify(batchDeviceId, 0)
                                SLogUtils.e("下载的文件解压失败,md5:${md5} fileMd5:${fileMd5}")
                            }
                        } catch (e: Exception) {
                            // Any exception thrown while hashing, unzipping or merging ends up
                            // here and is reported with status 0.
                            logE("下载文件失败")
                            logE(Log.getStackTraceString(e))
                            notify(batchDeviceId, 0)
                        } finally {
                            // Runs on every path, including exceptions, so the stream opened on
                            // the zip is closed.
                            inputStream.close()
                        }

                    } else {
                        notify(batchDeviceId, 0)
                    }
                }
                // This point is reached once downloadZipFile has been called, so the 200 reply
                // with result true does not depend on how the download, check or unzip turned out.
                SLogUtils.e("下载的文件成功")
                GsonUtils.toJson(WebBodyInfo(200, "下载成功").apply {
                    data = mapOf("result" to true)
                })
            }
        } else {
            SLogUtils.e("下载的文件解压失败,json:$json")
            val bodyInfo = WebBodyInfo(-1, "下载失败").apply {
                data = mapOf("result" to false)
            }
            return GsonUtils.toJson(bodyInfo)
        }
    }

    /**
     * 回调至云端服务器下载zip包的状态
     */
    private fun notify(batchDeviceId: String, status: Int) {
        // Sends the status for batchDeviceId to the cloud; the outcome of this call is only
        // logged.
        CommonHttpService.getInstance().notifyCloudZipFile(batchDeviceId, status, {
            logI("云端数据回传成功")
        }, {
            logE("云端数据回传失败：${it.message}")
        })
    }
}
