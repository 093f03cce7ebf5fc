/*
 * Wraps a single nullable shop_code, which stays null until assigned.
 */
package com.vallaria.ui.bean.info

import com.vallaria.yoyodata.bean.base.BaseBean

class ShopCodeInfo: BaseBean() {
    var shop_code:String?=null
}
