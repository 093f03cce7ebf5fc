package com.vallaria.yoyonet.qiniu

import cn.calmebex.yoyolib.match.log.UploadCallback
import com.qiniu.android.common.FixedZone
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.UploadOptions
import com.vallaria.yoyodata.constants.Constant
import okhttp3.HttpUrl
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * Uploads to Qiniu object storage, at the upload host the cloud hands out with each token
 * ([Constant.uploadDomain], [Constant.uploadDomainV2]; Qiniu's own zone where none is known).
 * Match images go up under the V1 token ([Constant.configToken]), crash logs and the study zip
 * under the V2 token ([Constant.confIcon]). The callbacks get code 0 when the upload succeeded,
 * otherwise Qiniu's status code, its error text and the answer (which holds the stored "key").
 */
class QiNiuManager private constructor() {

    companion object {
        private val instance = QiNiuManager()

        @JvmStatic
        fun getInstance() = instance
    }

    private val uploadManagers = ConcurrentHashMap<String, UploadManager>()

    /** The upload manager for an upload host ("https://host[:port]" or a bare host). */
    private fun uploadManager(domain: String): UploadManager = uploadManagers.getOrPut(domain) {
        val builder = Configuration.Builder()
        val host = HttpUrl.parse(domain) ?: HttpUrl.parse("https://$domain")
        if (domain.isNotEmpty() && host != null) {
            builder.zone(FixedZone(arrayOf("${host.host()}:${host.port()}"))).useHttps(host.isHttps)
        }
        UploadManager(builder.build())
    }

    /** A match image; [md5] goes along as the custom variable x:md5. Internal as [UploadCallback] is. */
    internal fun uploadFile(path: String, key: String, md5: String?, callback: UploadCallback) {
        val options = UploadOptions(mapOf("x:md5" to md5.orEmpty()), null, false, null, null)
        uploadManager(Constant.uploadDomain).put(path, key, Constant.configToken, callback, options)
    }

    /** A log file. */
    fun uploadFile(path: String, key: String, callback: (code: Int, msg: String?, response: JSONObject?) -> Unit) {
        put(path, key, Constant.confIcon, callback)
    }

    /** The study data zip. */
    fun uploadZipFile(path: String, key: String, callback: (code: Int, msg: String?, response: JSONObject?) -> Unit) {
        put(path, key, Constant.confIcon, callback)
    }

    private fun put(path: String, key: String, token: String, callback: (Int, String?, JSONObject?) -> Unit) {
        uploadManager(Constant.uploadDomainV2).put(path, key, token, { _, info, response ->
            if (info.isOK) callback(0, null, response) else callback(info.statusCode, info.error, response)
        }, null)
    }
}
