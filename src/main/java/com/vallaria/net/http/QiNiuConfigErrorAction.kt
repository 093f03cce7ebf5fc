/*
 * Error callback that only logs the ErrorInfo message at error level.
 */
package com.vallaria.net.http

import com.vallaria.yoyobase.log.logE
import com.vallaria.yoyonet.bean.info.ErrorInfo

internal object QiNiuConfigErrorAction : (ErrorInfo) -> Unit {
    override fun invoke(it: ErrorInfo) {
        it.message.logE()
    }
}
