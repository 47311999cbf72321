/*
 * Turns lifecycle events into a Boolean LiveData. ON_RESUME sets backgroundState to false and
 * ON_PAUSE sets it to true, and each change is logged. It only updates once it is registered as an
 * observer on a Lifecycle.
 */
package com.gallaza.gallazaSdk.core.lifecycle

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.OnLifecycleEvent
import android.util.Log

import com.gallaza.idenfysdk.core.extensions.livedataextensions.default

class ForegroundBackgroundListener : LifecycleObserver {
    /**
     * Changed through value, so each update is delivered synchronously on the thread running the
     * lifecycle callbacks, which LiveData requires to be the main thread.
     */
    val backgroundState = MutableLiveData<Boolean>().default(false)

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onForeground() {
        backgroundState.value = false
        Log.v("ProcessLog", "APP IS ON FOREGROUND")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onBackground() {
        backgroundState.value = true
        Log.v("ProcessLog", "APP IS IN BACKGROUND")
    }

}
