package com.vallaria.yoyodata.bean.base

/** Base of the beans the SDK exchanges (DTOs, infos). */
open class BaseBean
