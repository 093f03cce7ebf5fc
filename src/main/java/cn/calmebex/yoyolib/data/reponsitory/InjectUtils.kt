/*
 * Gives other modules the setting repository, built on the shared HTTP client's API.
 */
package cn.calmebex.yoyolib.data.reponsitory

import cn.calmebex.yoyolib.data.reponsitory.settting.SettingRepository
import com.vallaria.net.http.CommonHttpService
import com.vallaria.net.http.YoyoSdkApi

/**
 * 跨模块的DI
 * 直接获取业务接口
 */
object InjectUtils {
    /**
     * A getter, so each read fetches the client again.
     */
    private val api: YoyoSdkApi get() = CommonHttpService.getInstance().getClient()

    fun getSettingApiRepo(): SettingRepository = SettingRepository.getInstance(api)
}
