/*
 * Codes that AppConfig matches on WebSiteInfo.flag to choose each website type.
 */
package com.vallaria.net.webserver

object ConfigFlag {
    const val FLAG_FILE = 0  // 文件路径

    const val FLAG_ASSETS = 1 // assets 路径

    const val FLAG_STORAGE = 2
}
