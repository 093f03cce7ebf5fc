/*
 * Exposes the setting screen's server calls (activation, shop binding and lookup, device
 * activation info) as LiveData. Each method starts a fresh liveData block that collects the
 * repository's flow and re-emits every HttpResult, so every call yields a new, independent
 * LiveData.
 */
package com.vallaria.ui.mvvm.setting

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import cn.calmebex.yoyolib.data.reponsitory.InjectUtils
import cn.calmebex.yoyolib.data.reponsitory.settting.SettingRepository
import cn.calmebex.yoyolib.libs.bean.request.ShopBaseInfo

import com.vallaria.ui.bean.dto.ActivateInfoDto
import com.vallaria.ui.bean.dto.CloudActivateInfoDto
import com.vallaria.ui.bean.dto.ShopInfoDto
import com.vallaria.ui.bean.request.ShopInfoRequest
import com.vallaria.yoyobase.livedata.liveData
import com.vallaria.yoyonet.http.HttpResult
import com.vallaria.yoyonet.http.base.BaseViewModel

import kotlinx.coroutines.flow.collectLatest

import okhttp3.RequestBody

class SettingViewModel : BaseViewModel() {
    /**
     * Fetched once when the view model is created and shared by all four calls.
     */
    private var api: SettingRepository = InjectUtils.getSettingApiRepo()

    /**
     * 在线激活
     * @param request RequestBody
     */
    fun doCloudActivate(request: RequestBody): LiveData<HttpResult<CloudActivateInfoDto>> = liveData {
        // collectLatest forwards each flow value as it arrives, so observers see every HttpResult
        // the repository emits.
        api.createActive(request).collectLatest {
            emit(it)
        }
    }

    /**
     * 绑定店铺
     * @param request ShopInfoRequest
     * @return LiveData<HttpResult<Int>>
     */
    fun editShopInfo(request: ShopInfoRequest): LiveData<HttpResult<Int>> = liveData {
        api.editShopInfo(request).collectLatest {
            emit(it)
        }
    }

    /**
     * 获取店铺信息
     * @return LiveData<HttpResult<ShopInfoDto>>
     */
    fun getShopInfo(): LiveData<HttpResult<ShopInfoDto>> = liveData{
        api.getShopInfo().collectLatest { emit(it)}
    }
    /**
     * Nothing in this class writes to it; callers set and observe it directly.
     */
    val updateStoreInfo = MutableLiveData<ShopBaseInfo>()

    /**
     * 获取设备激活信息
     */
    fun deviceInfo(request: RequestBody): LiveData<HttpResult<ActivateInfoDto>> = liveData { api.deviceInfo(request).collectLatest { emit(it) } }
}
