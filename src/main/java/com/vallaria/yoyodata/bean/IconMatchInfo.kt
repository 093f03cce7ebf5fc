package com.vallaria.yoyodata.bean

import com.vallaria.yoyodata.bean.base.BaseBean

/** One entry of the icon match table: a goods name and the icon images that belong to it. */
class IconMatchInfo : BaseBean() {
    var name: String? = null
    var icons: List<String>? = null
}
