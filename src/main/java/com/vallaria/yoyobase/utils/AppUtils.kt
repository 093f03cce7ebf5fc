package com.vallaria.yoyobase.utils

import com.vallaria.yoyobase.App

/** The host app's versionName, or "" when it has none. */
fun getAppVersionName(): String =
    runCatching { App.packageManager.getPackageInfo(App.packageName, 0).versionName }.getOrNull().orEmpty()
