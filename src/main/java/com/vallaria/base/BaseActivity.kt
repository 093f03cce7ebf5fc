package com.vallaria.base

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

open class BaseActivity : AppCompatActivity() {

    /**
     * 是否已按下返回键
     */
    open var isBack = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isBack = false
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Set after back handling, only when it finishes the activity (not when it only pops a
        // fragment). AppActivity.onPause reads it to skip the stop event.
        isBack = isFinishing
    }

}
