package com.gallaza.idenfysdk.core.extensions.livedataextensions

import android.arch.lifecycle.MutableLiveData

/**
 * Sets the initial value and returns the same LiveData.
 */
fun <T> MutableLiveData<T>.default(initial: T): MutableLiveData<T> = apply { value = initial }

fun <T> default_(liveData: MutableLiveData<T>, initial: T): MutableLiveData<T> = liveData.default(initial)
