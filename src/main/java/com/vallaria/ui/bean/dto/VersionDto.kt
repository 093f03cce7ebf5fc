/*
 * Carries version details as nullable strings, except app_type, which defaults to zero.
 */
package com.vallaria.ui.bean.dto

import com.vallaria.yoyodata.bean.base.BaseBean

class VersionDto: BaseBean() {
    var version_describe:String?=null
   var version_code:String?=null
    var app_type:Int=0
    var cloud_url:String?=null
    var md5:String?=null
    var version_id:String?=null
}
