/*
 * Holds a learning-mode request: a product code, a type that starts as invalid, and a list of
 * image matchings.
 */
package cn.calmebex.yoyolib.libs.bean.request

import com.vallaria.yoyobase.utils.ext.invalid

/**
 *学习模式请求对象
 */
class LearnModeRequest(){
    var plu: String?=null
    //0:单品图标
    //1:盲区图标
    //2:盲区单品
    var type :Int=Int.invalid()
    var matchings: List<ImageMarkInfoRequest>? = null
}
