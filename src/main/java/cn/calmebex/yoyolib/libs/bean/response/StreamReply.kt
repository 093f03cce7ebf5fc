package cn.calmebex.yoyolib.libs.bean.response

/**
 * One camera frame (JPEG).
 */
class StreamReply(val stream: ByteArray?)
