/*
 * Configures the embedded AndServer: when AndServer calls onConfig, it registers one website for
 * each entry from AppWebSiteConfig and then sets the limits for multipart uploads.
 */
package com.vallaria.net.webserver

import android.content.Context
import com.yanzhenjie.andserver.annotation.Config
import com.yanzhenjie.andserver.framework.config.Multipart
import com.yanzhenjie.andserver.framework.config.WebConfig
import com.yanzhenjie.andserver.framework.website.AssetsWebsite
import com.yanzhenjie.andserver.framework.website.FileBrowser
import com.yanzhenjie.andserver.framework.website.StorageWebsite
import com.vallaria.net.webserver.bean.WebSiteInfo
import com.vallaria.net.webserver.config.AppWebSiteConfig
import com.vallaria.yoyobase.utils.ext.getOrEmpty
import java.io.File

@Config
class AppConfig : WebConfig {

    override fun onConfig(context: Context, delegate: WebConfig.Delegate) {
        // A null list is treated as empty, so no website is registered, but the multipart limits
        // are still set.
        val webSite = getWebSit() ?: emptyList()
        if (webSite.isNotEmpty()) {
            webSite.forEach { info ->
                when (info.flag) {
                    // Entries whose flag matches no case fall through to the else branch and are
                    // skipped, and that includes the default invalid flag.
                    ConfigFlag.FLAG_FILE -> {
                        delegate.addWebsite(FileBrowser(info.url.getOrEmpty()))
                    }
                    ConfigFlag.FLAG_ASSETS -> {
                        delegate.addWebsite(AssetsWebsite(context, info.url.getOrEmpty()))
                    }
                    ConfigFlag.FLAG_STORAGE -> {
                        delegate.addWebsite(StorageWebsite(info.url.getOrEmpty()))
                    }
                    else -> {}
                }
            }
        }
        // Limits a request to 20 MiB (20,971,520 bytes) in total and each file to 5 MiB, and parts
        // larger than 10 KiB are written to a temp folder under the cache directory.
        delegate.setMultipart(
            Multipart.newBuilder()
                .allFileMaxSize(1024 * 1024 * 20) // 20M
                .fileMaxSize(1024 * 1024 * 5) // 5M
                .maxInMemorySize(1024 * 10) // 10K
                .uploadTempDir(File(context.cacheDir, "_server_upload_cache_"))
                .build())

    }

    private fun getWebSit(): List<WebSiteInfo>? {
        return AppWebSiteConfig.instance.getWebSite()
    }
}
