/*
 * Holds one shared list of WebSiteInfo entries, reached through instance and replaceable through
 * setWebSite.
 */
package com.vallaria.net.webserver.config

import com.vallaria.net.webserver.bean.WebSiteInfo

/**
 * webSite配置表
 */
class AppWebSiteConfig {

    private object HeaderHolder {
        val INSTANCE = AppWebSiteConfig()
    }

    companion object {
        val instance: AppWebSiteConfig
            get() = HeaderHolder.INSTANCE
    }

    private var webSite: MutableList<WebSiteInfo>? = null

    /**
     * Creates an empty list on first read, so this never returns null despite the nullable type.
     */
    fun getWebSite(): MutableList<WebSiteInfo>? {
        if (webSite == null) {
            webSite = mutableListOf()
        }
        return webSite
    }

    fun setWebSite(webSite: MutableList<WebSiteInfo>) {
        this.webSite = webSite
    }
}
