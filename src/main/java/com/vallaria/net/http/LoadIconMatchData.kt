/*
 * Fetches all icon match data from CommonHttpService.client and passes the result to one of two
 * callbacks. On a 200 code, actionSuccess receives the body. On any other code, actionError
 * receives the server message and code. Any thrown exception goes to dealWithThrowable along with
 * actionError. LoadIconMatchDataTask wraps the same call as a suspend CoroutineScope block.
 */
package com.vallaria.net.http

import com.vallaria.ui.bean.dto.IconMatchDto
import com.vallaria.yoyobase.utils.ext.getOrEmpty
import com.vallaria.yoyonet.bean.info.ErrorInfo
import com.vallaria.yoyonet.utils.dealWithThrowable
import kotlinx.coroutines.CoroutineScope

/**
 * 功能描述:获取Icon匹配数据
 * 思路:
 * 1.通过CommonHttpService.client调用getAllIconMatchData接口
 * 2.取出httpBody中的匹配列表
 * 3.根据code判断是否成功,成功且httpBody不为空时通过actionSuccess回调将数据返回
 * 4.失败的话通过actionError回调返回错误信息
 **/
internal suspend fun loadIconMatchData(
    actionError: (ErrorInfo) -> Unit,
    actionSuccess: (IconMatchDto) -> Unit
) {
    try {
        val response = CommonHttpService.client.getAllIconMatchData()
        val iconMatchDto: IconMatchDto? = response.httpBody
        val matchList = iconMatchDto?.match ?: emptyList()
        "获取Icon匹配数据成功，loadIconMatchData : ${matchList.size}"
        response.run {
            if (code == 200) {
                // If a 200 response has a null body, neither callback is called, so the caller is
                // never notified.
                httpBody?.run { actionSuccess(this) }
            } else {
                actionError(
                    ErrorInfo(getOrEmpty(msg), code)
                )
            }
        }
    } catch (throwable: Exception) {
        throwable.dealWithThrowable(actionError)
    }
}

/** [loadIconMatchData] as a coroutine block for CommonHttpService. */
internal fun LoadIconMatchDataTask(
    actionError: (ErrorInfo) -> Unit,
    actionSuccess: (IconMatchDto) -> Unit
): suspend CoroutineScope.() -> Unit = { loadIconMatchData(actionError, actionSuccess) }
