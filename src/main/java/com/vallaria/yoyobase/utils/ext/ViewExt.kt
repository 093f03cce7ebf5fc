package com.vallaria.yoyobase.utils.ext

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.SystemClock
import android.support.annotation.ColorRes
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

@JvmName("visibleOf")
fun visible(view: View) = view.visible()

@JvmName("goneOf")
fun gone(view: View) = view.gone()

fun View.getResColor(@ColorRes id: Int): Int = ContextCompat.getColor(context, id)

@JvmName("getResColorOf")
fun getResColor(view: View, @ColorRes id: Int): Int = view.getResColor(id)

fun getResString(view: View, @StringRes id: Int): String = view.context.getString(id)

/** A rounded rectangle filled with [resColor] (a colour value), with an optional stroke. */
fun shapeBackground(
    view: View, radius: Float = 0f, resColor: Int = Color.WHITE, strokeWidth: Int = 0, strokeColor: Int = Color.TRANSPARENT
): Drawable = GradientDrawable().apply {
    cornerRadius = radius
    setColor(resColor)
    if (strokeWidth > 0) setStroke(strokeWidth, strokeColor)
}

/** A rounded rectangle filled with [backgroundColor]; [corners], when set, is the corner radius instead of [radius]. */
fun View.shapeBackground(radius: Float = 0f, backgroundColor: Int = Color.WHITE, corners: Float = 0f): Drawable =
    shapeBackground(this, if (corners > 0f) corners else radius, backgroundColor)

/** A rectangle filled with [backgroundColor] whose corners take the eight [radii] (x, y per corner, clockwise from top left). */
fun View.shapeBackground2(radii: FloatArray, backgroundColor: Int): Drawable = GradientDrawable().apply {
    cornerRadii = radii
    setColor(backgroundColor)
}

/** Runs [action] on a click, ignoring clicks that follow the last handled one within 500 ms. */
fun View.setOnDebouncedClickListener(action: (View) -> Unit) {
    var last = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - last >= 500L) {
            last = now
            action(it)
        }
    }
}

/**
 * Loads [model] (path, url, resource id ...) with Glide; [placeholder], [width] and [height] apply
 * only when they are not [Int.invalid].
 */
fun ImageView.load(
    model: Any?, placeholder: Int, width: Int = Int.invalid, height: Int = Int.invalid,
    transitionOptions: DrawableTransitionOptions? = null
) {
    var request = Glide.with(this).load(model)
    if (placeholder != Int.invalid) request = request.placeholder(placeholder)
    if (width != Int.invalid && height != Int.invalid) request = request.override(width, height)
    if (transitionOptions != null) request = request.transition(transitionOptions)
    request.into(this)
}
