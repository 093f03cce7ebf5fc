/*
 * Fetches the latest version list through CommonHttpService.client.getLastVersions. On code 200 it
 * hands the list to actionSuccess; otherwise it passes an ErrorInfo to actionError.
 * GetCloudSoLastVersionsTask wraps the call as a suspend CoroutineScope block.
 */
package com.vallaria.net.http

import com.vallaria.ui.bean.dto.VersionDto
import com.vallaria.yoyobase.utils.ext.orEmpty
import com.vallaria.yoyonet.bean.info.ErrorInfo
import com.vallaria.yoyonet.utils.dealWithThrowable
import kotlinx.coroutines.CoroutineScope

suspend fun getCloudSoLastVersions(
    actionError: ((ErrorInfo) -> Unit),
    actionSuccess: ((List<VersionDto>) -> Unit)
) {
    try {
        val rsp = CommonHttpService.client.getLastVersions()
        if (rsp.code == 200) {
            // Unlike downloadMapFile, a missing body still counts as success, and actionSuccess
            // receives an empty list.
            actionSuccess.invoke(rsp.httpBody ?: emptyList())
        } else {
            actionError.invoke(ErrorInfo(rsp.msg.orEmpty, rsp.code))
        }
    } catch (e: Exception) {
        e.dealWithThrowable(actionError)
    }
}

/** [getCloudSoLastVersions] as a coroutine block for CommonHttpService. */
internal fun GetCloudSoLastVersionsTask(
    actionError: (ErrorInfo) -> Unit,
    actionSuccess: (List<VersionDto>) -> Unit
): suspend CoroutineScope.() -> Unit = { getCloudSoLastVersions(actionError, actionSuccess) }
