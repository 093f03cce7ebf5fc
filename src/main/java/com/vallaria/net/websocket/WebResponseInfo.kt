/*
 * Mutable holder for a websocket message, whose body is typed as WebBodyInfo.
 */
package com.vallaria.net.websocket

class WebResponseInfo {
    var uri: String? = null
    var method: String? = null
    var headers: Map<String, String>? = null

    var body: WebBodyInfo? = null
}
