/*
 * Carries a Qiniu upload token together with its upload domain.
 */
package com.vallaria.ui.bean.dto

import com.vallaria.yoyodata.bean.base.BaseBean

class QiNiuConfigDto : BaseBean() {
    var token: String? = null
    var uploadDomain: String? = null
}
