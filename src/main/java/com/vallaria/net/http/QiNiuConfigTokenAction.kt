/*
 * Token callback that saves a received token to Constant.configToken and SharedRecordUtil, with
 * the current time stored as mQiNiuTimeStamp.
 */
package com.vallaria.net.http

import com.vallaria.yoyobase.log.logI
import com.vallaria.yoyobase.utils.ext.getOrEmpty
import com.vallaria.yoyodata.constants.Constant
import com.vallaria.yoyodata.sp.SharedRecordUtil
import java.util.Date

internal object QiNiuConfigTokenAction : (String) -> Unit {
    override fun invoke(token: String) {
        if (token.isNotEmpty()) {
            Constant.configToken = getOrEmpty(token)
        } else {
            "token is null".logI()
        }
        // This also runs for an empty token, so the stored value and time are overwritten while
        // Constant.configToken keeps its previous value.
        SharedRecordUtil.getInstance().localQiNiuConfig = getOrEmpty(token)
        SharedRecordUtil.getInstance()
            .saveDbInfo("mQiNiuTimeStamp", Date().time)
    }
}
