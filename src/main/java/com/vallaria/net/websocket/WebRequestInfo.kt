/*
 * Builds keep-alive messages: getKeepAlineBody sets a fresh random UUID without dashes as uid and
 * type "1001" on this object, then serializes the whole object, including data, with Gson.
 */
package com.vallaria.net.websocket

import com.blankj.utilcode.util.GsonUtils
import java.util.UUID

class WebRequestInfo {

    var uid: String? = null
    var msgType: String? = null
    var data: Any? = null

    fun getKeepAlineBody() = UUID.randomUUID().toString().replace("-", "").let {
        uid = it
        msgType = "1001"
        toJson()
    }

    private fun toJson(): String {
        return GsonUtils.getGson().toJson(this@WebRequestInfo)
    }
}
