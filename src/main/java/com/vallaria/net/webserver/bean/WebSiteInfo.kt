/*
 * One website entry: a ConfigFlag type code and the path served.
 */
package com.vallaria.net.webserver.bean

import com.vallaria.yoyobase.utils.ext.invalid

data class WebSiteInfo(
    var flag: Int = Int.invalid(),
    var url: String? = null,
)
