package com.vallaria.yoyobase.view.roundview

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

/** A round button; its look comes from the style its defStyleAttr names (SdkYoyoRoundButton). */
class YoyoRoundButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.buttonStyle
) : Button(context, attrs, defStyleAttr)
