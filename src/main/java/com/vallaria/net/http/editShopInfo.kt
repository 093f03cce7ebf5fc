/*
 * Sends a shop name, contact and contact phone to the cloud through CommonHttpService.client and
 * reports the result to an HttpCallbackListener. The request runs on the caller's dispatcher,
 * while both the reply handling and the exception handling run inside
 * withContext(Dispatchers.Main). EditShopInfoTask wraps the call as a suspend CoroutineScope
 * block.
 */
package com.vallaria.net.http

import cn.calmebex.yoyolib.libs.callback.HttpCallbackListener
import com.vallaria.ui.bean.request.ShopInfoRequest
import com.vallaria.yoyodata.bean.response.Reply
import com.vallaria.yoyodata.constants.ReplyCode
import com.vallaria.yoyonet.bean.info.ErrorInfo
import com.vallaria.yoyonet.utils.dealWithThrowable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CoroutineScope

suspend fun editShopInfo(
    name: String?, contact: String?, contactPhone: String?,
    listener: HttpCallbackListener<String>,
) {
    try {
        // Each argument is copied as given, so a null argument reaches the request as null.
        val request = ShopInfoRequest()
        request.shop_name = name
        request.shop_contact = contact
        request.shop_contact_phone = contactPhone
        val rsp = CommonHttpService.client.editCloudShopInfo(request)
        withContext(Dispatchers.Main) {
            // Only code 200 counts as success. Any other code is reported as ReplyCode.ErrParams
            // with a fixed message, and the HTTP code is kept inside the ErrorInfo, so the
            // server's own msg is not passed on.
            if (rsp.code == 200) {
                listener.onEventActivitySuccess(Reply(ReplyCode.Success, "Success"))
            } else {
                listener.onEventActivityFailure(
                    Reply(ReplyCode.ErrParams,
                        "门店信息更新失败", ErrorInfo("门店信息更新失败", rsp.code)))
            }
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            // The exception goes to dealWithThrowable, and the value it passes back becomes an
            // ErrParams Reply that carries that value and its message.
            e.dealWithThrowable { ee ->
                listener.onEventActivityFailure(
                    Reply(ReplyCode.ErrParams,
                        ee.message, ee))
            }
        }
    }
}

/** [editShopInfo] as a coroutine block for CommonHttpService. */
internal fun EditShopInfoTask(
    name: String?, contact: String?, contactPhone: String?,
    listener: HttpCallbackListener<String>,
): suspend CoroutineScope.() -> Unit = { editShopInfo(name, contact, contactPhone, listener) }
