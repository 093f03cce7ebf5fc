/*
 * Icon matching rule set; only black is a @JvmField, so Java code reads it as a field rather than
 * through a getter.
 */
package com.vallaria.ui.bean.dto

import com.vallaria.yoyodata.bean.IconMatchInfo
import com.vallaria.yoyodata.bean.base.BaseBean

class IconMatchDto : BaseBean() {
    @JvmField
    var black: List<String>? = null
    var replace: List<String>? = null
    var match: List<IconMatchInfo>? = null
    var lastTime: String? = null
}
