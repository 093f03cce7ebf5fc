package com.vallaria.ui.mvvm.setting

import android.view.ViewGroup
import cn.calmebex.yoyolib.R
import com.vallaria.base.AppActivity

/**
 * The SDK's settings screen (YoYoUtils.startYoYoActivity SETTING): hosts SystemSettingFragment.
 */
class YoyoSettingActivity : AppActivity() {

    override fun setRootView(): ViewGroup =
        layoutInflater.inflate(R.layout.sdk_yoyolib_activity_setting, null) as ViewGroup

    override fun initView() {
        // After a re-creation the fragment manager has restored the fragment already.
        if (supportFragmentManager.findFragmentById(R.id.flSettingContent) == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.flSettingContent, SystemSettingFragment())
                .commit()
        }
    }
}
