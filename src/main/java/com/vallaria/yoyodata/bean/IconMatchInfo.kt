package com.vallaria.yoyodata.bean

import com.vallaria.yoyodata.bean.base.BaseBean

/** One row of the icon match table: a goods nick name, its yoyo code and the icon image path ("/..."). */
class IconMatchInfo : BaseBean() {
    var nick_name: String? = null
    var yoyo_code: String? = null
    var image_url: String? = null
}
