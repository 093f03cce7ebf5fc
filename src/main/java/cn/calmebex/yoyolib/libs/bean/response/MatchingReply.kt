package cn.calmebex.yoyolib.libs.bean.response

/**
 * 识别结果
 * @property plus the recognised PLUs, best first; null when the recognition failed
 * @property matchingTag the recognition id, to hand back in AiMarkRequest.matchingTag
 * @property imagePath the image of the recognition, empty when there is none
 */
class MatchingReply(val plus: List<String>?, val matchingTag: String?, val imagePath: String?)
