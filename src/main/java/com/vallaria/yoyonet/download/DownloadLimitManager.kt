package com.vallaria.yoyonet.download

import com.vallaria.yoyonet.YoyoNetUtils
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.util.concurrent.Executors

/**
 * Downloads icon images one at a time into the SDK's icon folder, each under its path below the
 * icon host ([iconUrl]; the image_url the scale data names), so a file is found where the SDK
 * looks for it. A URL already queued is not queued again.
 */
class DownloadLimitManager private constructor() {

    companion object {
        private val instance = DownloadLimitManager()

        @JvmStatic
        fun getInstance() = instance

        /** The icon host: the system property yoyo.icon.url, else the vendor's static host. */
        @JvmStatic
        fun iconUrl(): String = System.getProperty("yoyo.icon.url").takeUnless { it.isNullOrEmpty() }
            ?: "http://static.vendor.example"
    }

    private val client = OkHttpClient()
    private val executor = Executors.newSingleThreadExecutor()
    private val queued = HashSet<String>()

    fun downloads(urls: List<String>) {
        for (url in urls) {
            synchronized(queued) {
                if (!queued.add(url)) return@synchronized
                executor.execute {
                    try {
                        download(url)
                    } finally {
                        synchronized(queued) { queued.remove(url) }
                    }
                }
            }
        }
    }

    private fun download(url: String) {
        val httpUrl = HttpUrl.parse(url) ?: return
        val target = File(YoyoNetUtils.netCallback.getPathShortCuts() + "/" + url.removePrefix(iconUrl()).trimStart('/'))
        try {
            client.newCall(Request.Builder().url(httpUrl).build()).execute().use { rsp ->
                val body = rsp.body()
                if (!rsp.isSuccessful || body == null) return
                target.parentFile?.mkdirs()
                val tmp = File(target.path + ".tmp")
                tmp.outputStream().use { out -> body.byteStream().copyTo(out) }
                if (!tmp.renameTo(target)) tmp.delete()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
