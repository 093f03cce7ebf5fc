package cn.calmebex.yoyolib.libs.bean.request

import cn.calmebex.yoyolib.libs.enums.SetStudyModeType

/**
 * 设置学习数据请求
 * @param data the study data (zip) from getStudyData
 * @param mode how it joins the local study data
 */
class StudyDataRequest(var data: ByteArray?, var mode: SetStudyModeType)
