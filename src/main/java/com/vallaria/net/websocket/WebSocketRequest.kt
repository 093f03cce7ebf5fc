package com.vallaria.net.websocket

import java.io.Serializable

/**
 *  a websocket url前缀，类似于路由
 *  headers
 *  body
 */
class WebSocketRequest : Serializable {

    var uri: String? = null
    /**
     * Values are Any, unlike the String-only headers of WebResponseInfo.
     */
    var headers: Map<String, Any>? = null
    var body: Any? = null
}
