package com.vallaria.yoyobase.delegate

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.support.v4.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** A view model scoped to the fragment. */
class FragmentViewModelDelegate<VM : ViewModel>(private val cls: Class<VM>) : ReadOnlyProperty<Fragment, VM> {
    private var viewModel: VM? = null

    override fun getValue(thisRef: Fragment, property: KProperty<*>): VM =
        viewModel ?: ViewModelProvider(thisRef, ViewModelProvider.NewInstanceFactory()).get(cls).also { viewModel = it }
}

/** A view model scoped to the fragment's activity, shared with the activity and its other fragments. */
class FragmentActivityViewModelDelegate<VM : ViewModel>(private val cls: Class<VM>) : ReadOnlyProperty<Fragment, VM> {
    private var viewModel: VM? = null

    override fun getValue(thisRef: Fragment, property: KProperty<*>): VM =
        viewModel ?: ViewModelProvider(thisRef.requireActivity(), ViewModelProvider.NewInstanceFactory()).get(cls)
            .also { viewModel = it }
}
