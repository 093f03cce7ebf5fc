/*
 * Uploads queued image match records one at a time, then hands control back to UploadLogManager to
 * upload the match logs. setUploadImageList adds new records to a first-in, first-out list and
 * starts uploadImage on the record at the head. UploadSubscribe builds a storage key on the io
 * scheduler and passes the file to QiNiuManager. The observer reads info.is_upload to choose
 * whether to record the result, advance with onNextOne, or pause the queue. Once the list and map
 * are empty, uploadImage calls uploadImageFinish.
 */
package cn.calmebex.yoyolib.match.log

import android.text.TextUtils

import cn.calmebex.yoyolib.data.db.entity.LogMatchInfo

import com.vallaria.yoyobase.log.SLogUtils
import com.vallaria.yoyobase.utils.TimeDateUtils
import com.vallaria.yoyobase.utils.ext.empty
import com.vallaria.yoyobase.utils.ext.getOrEmpty
import com.vallaria.yoyodata.sp.SharedRecordUtil
import com.vallaria.yoyonet.qiniu.QiNiuManager

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import com.vallaria.net.http.CommonHttpService

/**
 * The only instance is the one built eagerly in the companion, so every getInstance caller shares
 * this queue state.
 */
class UploadLimitManager private constructor() {

    /**
     * Pending records in arrival order; uploadImage always sends index 0.
     */
    private val uploadImageList: MutableList<LogMatchInfo> = ArrayList()
    /**
     * Keyed by image_md5.getOrEmpty() and kept in step with uploadImageList, so if two records in
     * a batch share an md5, only the first is queued.
     */
    private val imageMap = HashMap<String, LogMatchInfo>()
    private var isUploading = false
    /**
     * Starts as an empty string, which lets the filter in uploadImage pass; onNextOne later sets
     * it to null, which also passes.
     */
    private var currentMD5: String? = String.empty()

    companion object {
        private val instance = UploadLimitManager()
        fun getInstance() = instance
    }

    fun setUploadImageList(list: List<LogMatchInfo>) {
        for (info in list) {
            if (null == imageMap[info.image_md5.getOrEmpty()]) {
                imageMap[info.image_md5.getOrEmpty()] = info
                uploadImageList.add(info)
            }
        }
        uploadImage()
    }

    private fun uploadImage() {
        if (isUploading || (imageMap.isEmpty() && uploadImageList.size == 0)) {
            UploadLogManager.uploadImageFinish()
            return
        }
        uploadImage(uploadImageList[0])
    }

    private fun uploadImage(info: LogMatchInfo) {
        // md5s only seeds the stream; if the filter drops it, the chain still completes and
        // onComplete runs with the record's current is_upload.
        Observable.just(info.md5s).filter {
            if (null != currentMD5 && currentMD5!!.isNotEmpty()) {
                SLogUtils.e("过滤掉该数据!!!! $it")
                return@filter false
            }
            return@filter true
        }.map {
            info
        }.flatMap {
            // subscribeOn puts UploadSubscribe on an io thread, while observeOn delivers the
            // callbacks below on the Android main thread.
            Observable.create(UploadSubscribe(info))
        }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .subscribe(object : Observer<LogMatchInfo> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: LogMatchInfo) {

                }

                // UploadSubscribe sets is_upload before failing: -1 (unreadable created_at) and -2
                // (missing file or md5) reach the last branch, which records and advances, while
                // -3 (any exception) advances without updateImageLog.
                override fun onError(e: Throwable) {
                    if (info.is_upload == 0) {
                        SLogUtils.e("过滤数据!!! Thread ---> ${Thread.currentThread().name}")
                    } else if (info.is_upload == -3) {
                        SLogUtils.e("上传失败 !!! 其他未知异常 ${e.message} Thread ---> ${Thread.currentThread().name}")
                        onNextOne()
                    } else {
                        SLogUtils.e("上传失败 !!! ${e.message} Thread ---> ${Thread.currentThread().name}")
                        AiMatchLog.updateImageLog(info)
                        onNextOne()
                    }
                }

                // The value of is_upload decides the outcome; only branches that call onNextOne
                // drop the head, while -1 and -10 pause uploads and leave the record queued.
                override fun onComplete() {
                    when (info.is_upload) {
                        1 -> {
                            SLogUtils.i("上传成功!!! Thread ---> ${Thread.currentThread().name}")
                            AiMatchLog.updateImageLog(info)
                            onNextOne()
                        }
                        0 -> {
                            SLogUtils.e("过滤数据!!! Thread ---> ${Thread.currentThread().name}")
                        }
                        -1 -> {
                            SLogUtils.e("上传失败... token 过期!!! 暂时无法进行下一张图片上传!!!")
                            UploadLogManager.updateUploadStatus(false)
                            CommonHttpService.getInstance().loadQiNiuConfig()
                        }
                        -2, -3, -4 -> {
                            SLogUtils.e("上传失败... 图片损坏!!!")
                            AiMatchLog.updateImageLog(info)
                            onNextOne()
                        }
                        -10 -> {
                            SLogUtils.e("上传失败... 当前网络未连接...暂停图片上传")
                            UploadLogManager.updateUploadStatus(false)
                        }
                        else -> {
                            SLogUtils.e("上传失败... 其他原因")
                            onNextOne()
                        }
                    }
                }
            })
    }

    /**
     * Checks the record, builds its key and passes the emitter on inside an UploadCallback; on the
     * success path this method never completes the emitter itself.
     */
    internal inner class UploadSubscribe(val info: LogMatchInfo) :
        ObservableOnSubscribe<LogMatchInfo> {
        override fun subscribe(e: ObservableEmitter<LogMatchInfo>) {
            try {
                //时间保护
                val created_at = getCreateTime(info.created_at.getOrEmpty())
                if (created_at == -1L) {
                    info.is_upload = -1
                    info.is_sync = -1
                    e.onError(Throwable("时间丢失 !!!"))
                    return
                }
                //文件保护
                val file = File(info.filename)
                if (!file.exists() || TextUtils.isEmpty(info.image_md5)) {
                    info.is_upload = -2
                    info.is_sync = -1
                    e.onError(Throwable("图片文件丢失或者损坏 !!!"))
                    return
                }

                val time = TimeDateUtils.getDateFormat("yyyyMMdd", created_at)
                val filename: String =
                    File(info.filename).name
                // name[1] needs an underscore in the file name; without one it throws, and the
                // catch turns that into is_upload -3.
                val name = filename.split("_").toTypedArray()

                // Key layout is day/shop/day_shop_sku_yoyo_md5_part; for file "x_y.jpg" with a
                // null sku_code and yoyo_code "7", it ends in _0_7_<md5>_y.jpg.
                val file_path =
                    time + '/' + SharedRecordUtil.getInstance().localShopCode + '/' +
                            time + '_' + SharedRecordUtil.getInstance().localShopCode + '_' +
                            (if (isEmpty(info.sku_code)) "0" else info.sku_code) + '_' + (if (isEmpty(
                        info.yoyo_code
                    )
                ) "0" else info.yoyo_code) + '_' + info.image_md5 + '_' + name[1]

                QiNiuManager.getInstance().uploadFile(info.filename.getOrEmpty(), file_path, info.image_md5, UploadCallback(this, e))
            } catch (e1: Exception) {
                e1.printStackTrace()
                info.is_upload = -3
                info.is_sync = 0
                e.onError(e1)
            }
        }
    }

    /**
     * Clears the per-upload fields and drops the head. It continues only while the database is
     * available and printTime is under 10 s old; otherwise it marks uploading as stopped. When
     * called from the observer, the 100 ms sleep blocks the main thread.
     */
    internal fun onNextOne() {
        currentMD5 = null
        isUploading = false
        removeOne()
        val canUploadNextOne: Boolean = UploadLogManager.canUploadNextOne()
        if (!canUploadNextOne) {
            SLogUtils.d("暂时无法进行下一张图片上传!!!")
            UploadLogManager.updateUploadStatus(false)
            return
        }
        try {
            Thread.sleep(100)
            uploadImage()
        } catch (e2: Exception) {
            e2.printStackTrace()
        }
    }

    private fun removeOne() {
        try {
            if (uploadImageList.size > 0) {
                val logMatchInfo = uploadImageList[0]
                uploadImageList.removeAt(0)
                imageMap.remove(logMatchInfo.image_md5.getOrEmpty())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * created_at holds seconds: "1600" becomes 1600000 ms, and any text that is not a Long gives
     * -1.
     */
    private fun getCreateTime(created_at: String): Long {
        return try {
            created_at.toLong() * 1000
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }
    }

    private fun isEmpty(txt: String?): Boolean {
        return txt == null || txt.isEmpty()
    }

}
