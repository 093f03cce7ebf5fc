/*
 * Wraps four YoyoSdkApi requests as Flows of HttpResult: activation, device info, and reading and
 * editing shop info. Each method passes networkBoundResource, inherited from BaseHttpRepository, a
 * call lambda that sends the request and a mapper that picks the value out of the response. One
 * shared instance is reached through getInstance.
 */
package cn.calmebex.yoyolib.data.reponsitory.settting

import com.vallaria.net.http.YoyoSdkApi
import com.vallaria.ui.bean.dto.ActivateInfoDto
import com.vallaria.ui.bean.dto.CloudActivateInfoDto
import com.vallaria.ui.bean.dto.ShopInfoDto
import com.vallaria.ui.bean.request.ShopInfoRequest
import com.vallaria.yoyonet.http.HttpResult
import com.vallaria.yoyonet.http.base.BaseHttpRepository
import kotlinx.coroutines.flow.Flow
import okhttp3.RequestBody

class SettingRepository(private val api: YoyoSdkApi) : BaseHttpRepository() {

    companion object {
        private var instance: SettingRepository? = null
        /**
         * The first call builds the instance under a lock; later calls return that same instance
         * and ignore the api passed in.
         */
        fun getInstance(api: YoyoSdkApi): SettingRepository =
            instance ?: synchronized(this) {
                instance ?: SettingRepository(api).also {
                    instance = it
                }
            }
    }

    /**
     * The mapper's !! throws if the response carries no httpBody, and the same holds for
     * getShopInfo and deviceInfo.
     */
    fun createActive(

        body: RequestBody
    ): Flow<HttpResult<CloudActivateInfoDto>> = networkBoundResource(
        call = {
            api.createActive(
                body
            )
        },
        mapper = {
            it.httpBody!!
        }
    )

    /**
     * Yields only the response code, not a body.
     */
    fun editShopInfo(
        body: ShopInfoRequest
    ): Flow<HttpResult<Int>> = networkBoundResource(
        call = {
            api.editCloudShopInfo(
                body
            )
        },
        mapper = {
            it.code
        }
    )

    fun getShopInfo(
    ): Flow<HttpResult<ShopInfoDto>> = networkBoundResource(
        call = {
            api.getCloudShopInfo()
        },
        mapper = {
            it.httpBody!!
        }
    )

    fun deviceInfo(

        body: RequestBody
    ): Flow<HttpResult<ActivateInfoDto>> = networkBoundResource(
        call = {
            api.deviceInfo(
                body
            )
        },
        mapper = {
            it.httpBody!!
        }
    )

}
