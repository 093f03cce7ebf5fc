/*
 * Notification body with nullable identifiers and status; the remaining fields start with fixed
 * defaults.
 */
package com.vallaria.ui.bean.request

class ZipFileNotifyRequest {
    var deviceSn:String?=null
    var status:Int?=null
    var total:Int = 100
    var batchDeviceId:Long?=null
    var successfully:Int =10
    var remarks:String="www.baidu.com"
}
