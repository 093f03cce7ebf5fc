/*
 * Describes an uploaded file by device, key, checksum, size and upload time; size and time default
 * to 0L.
 */
package com.vallaria.ui.bean.request

class ZipFileRequest(
    var deviceSn: String?=null,
    var learnFileKey: String?=null,
    var fileMd5: String?=null,
    var fileSize: Long? = 0L,
    var uploadAt: Long? = 0L) {

    /**
     * Lists all five fields in declaration order under the label ZipFileBody.
     */
    override fun toString(): String {
        return "ZipFileBody(deviceSn=$deviceSn, learnFileKey=$learnFileKey, fileMd5=$fileMd5, fileSize=$fileSize, uploadAt=$uploadAt)"
    }
}
