package com.vallaria.yoyobase.view.roundview

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.widget.Button

/** A pill-shaped button: green when enabled (darker while pressed), grey when disabled. */
class YoyoRoundButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.buttonStyle
) : Button(context, attrs, defStyleAttr) {
    init {
        background = StateListDrawable().apply {
            addState(intArrayOf(-android.R.attr.state_enabled), round(0xFFBFBFBF.toInt()))
            addState(intArrayOf(android.R.attr.state_pressed), round(0xFF25A083.toInt()))
            addState(intArrayOf(), round(0xFF2DBD9B.toInt()))
        }
    }

    private fun round(color: Int) = GradientDrawable().apply {
        cornerRadius = 1000f
        setColor(color)
    }
}
