/*
 * Error callback that only logs the ErrorInfo message at error level, the same as
 * QiNiuConfigErrorAction.
 */
package com.vallaria.net.http

import com.vallaria.yoyobase.log.logE
import com.vallaria.yoyonet.bean.info.ErrorInfo

internal object QiNiuConfigV2ErrorAction : (ErrorInfo) -> Unit {
    override fun invoke(info: ErrorInfo) {
        info.message.logE()
    }
}
