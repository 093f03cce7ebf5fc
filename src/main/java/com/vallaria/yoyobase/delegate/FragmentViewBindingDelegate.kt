/*
 * Gives a fragment its view binding as a read-only delegated property: the binding class's static
 * bind(View) is found and called by reflection, and the result is cached until the fragment's view
 * changes.
 */
package com.vallaria.yoyobase.delegate

import android.support.v4.app.Fragment
import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** The view binding of [fragment]'s view, made by the binding class's static `bind(View)`, once per view. */
class FragmentViewBindingDelegate<T>(private val bindingClass: Class<T>, private val fragment: Fragment) :
    ReadOnlyProperty<Fragment, T> {
    private var binding: T? = null
    private var boundView: View? = null

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        val view = fragment.view ?: throw IllegalStateException("${property.name}: fragment $fragment has no view")
        // Comparing by identity forces a rebind when the fragment gets a new view, so a binding of
        // a destroyed view is never returned.
        if (binding == null || boundView !== view) {
            binding = bindingClass.cast(bindingClass.getMethod("bind", View::class.java).invoke(null, view))
            boundView = view
        }
        return binding!!
    }
}
