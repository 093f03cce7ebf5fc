/*
 * Holds one map file URL; unlike the other DTOs it does not extend BaseBean.
 */
package com.vallaria.ui.bean.dto

class MapFileDto {

    var map_file_url: String? = null

}
