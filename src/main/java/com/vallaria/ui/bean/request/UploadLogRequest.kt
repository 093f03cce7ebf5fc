package com.vallaria.ui.bean.request

import com.vallaria.yoyonet.bean.info.LogsInfo

/**
 * Body of POST /api/v2/device/log: the device's SN and the crash logs uploaded to Qiniu.
 */
class UploadLogRequest(var sn: String?, var logs: List<LogsInfo>?)
