/*
 * Wraps the top-level log functions in an object, one method each.
 */
package com.vallaria.yoyobase.log

object SLogUtils {
    fun i(msg: String?) = logI(msg)

    fun e(msg: String?) = logE(msg)

    fun d(msg: String?) = logD(msg)
}
