/*
 * Holds the learn screen's search key as observable LiveData.
 */
package com.vallaria.ui.mvvm.learn

import android.arch.lifecycle.MutableLiveData
import com.vallaria.yoyonet.http.base.BaseViewModel

class MainLearnViewModel : BaseViewModel(){
    val searchKey = MutableLiveData<String>()
}
