package com.gallaza.idenfysdk.core.extensions.livedataextensions

import android.arch.lifecycle.MutableLiveData

/**
 * Sets the initial value and returns the same LiveData.
 */
fun <T> MutableLiveData<T>.default(initial: T): MutableLiveData<T> = apply { value = initial }
