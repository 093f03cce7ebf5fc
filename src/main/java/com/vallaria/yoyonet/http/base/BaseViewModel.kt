/*
 * Common superclass for the module's view models; it adds nothing to ViewModel.
 */
package com.vallaria.yoyonet.http.base

import android.arch.lifecycle.ViewModel

open class BaseViewModel : ViewModel()
