package cn.calmebex.yoyolib.match.log

import cn.calmebex.yoyolib.data.db.entity.LogMatchInfo
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.UpCompletionHandler
import com.vallaria.yoyobase.log.SLogUtils
import io.reactivex.ObservableEmitter
import org.json.JSONObject

/**
 * Qiniu's answer for one match image: sets the row's is_upload for UploadLimitManager (1 ok, the
 * row's filename becoming the stored key; -1 token expired; -2/-3/-4 unreadable, empty or refused
 * file; -10 no network; -9 any other failure, tried again on a later round) and completes.
 */
internal class UploadCallback(
    private val subscribe: UploadLimitManager.UploadSubscribe,
    private val emitter: ObservableEmitter<LogMatchInfo>
) : UpCompletionHandler {

    override fun complete(key: String?, info: ResponseInfo?, response: JSONObject?) {
        val log = subscribe.info
        log.is_upload = when {
            info == null -> -9
            info.isOK -> {
                log.filename = key ?: response?.optString("key")
                1
            }
            info.statusCode == 401 || info.statusCode == ResponseInfo.InvalidToken -> -1
            info.statusCode == ResponseInfo.InvalidFile -> -2
            info.statusCode == ResponseInfo.ZeroSizeFile -> -3
            info.statusCode == ResponseInfo.InvalidArgument -> -4
            info.isNetworkBroken -> -10
            else -> -9
        }
        SLogUtils.i("七牛上传结果 is_upload:${log.is_upload} key:$key info:$info")
        emitter.onComplete()
    }
}
