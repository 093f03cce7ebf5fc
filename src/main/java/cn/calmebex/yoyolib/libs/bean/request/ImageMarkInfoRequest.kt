package cn.calmebex.yoyolib.libs.bean.request

import com.vallaria.yoyobase.utils.ext.empty

/**
 *
 * @property imagePath String  原图路径
 * @property matchingTag String  模板编号
 */
class ImageMarkInfoRequest {
    /**
     * Both fields start empty rather than null and cannot hold null.
     */
    var imagePath: String = String.empty()
    var matchingTag: String = String.empty()
}
