package com.vallaria.yoyodata.utils

/** The empty string, for Java. */
fun empty(): String = ""
