package com.vallaria.yoyodata.utils

/** The product a device runs; [line] is sent to the cloud as `branch`. */
sealed class ProductLine(val line: Int) {
    object POS : ProductLine(1)
    object SDK : ProductLine(2)
    object BQC : ProductLine(3)
}
