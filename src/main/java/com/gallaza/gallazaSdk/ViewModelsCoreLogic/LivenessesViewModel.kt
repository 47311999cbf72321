/*
 * Exposes events from the optional liveness module as LiveData. The helper is created only if its
 * class can be loaded, and three observe methods re-emit its session, SDK-initialization and error
 * streams.
 */
package com.gallaza.gallazaSdk.ViewModelsCoreLogic

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import android.util.Pair

import com.gallaza.idenfyliveness.GallazaLivenessHelper
import com.gallaza.idenfyliveness.LivenessCheck

class LivenessesViewModel (application: Application) : AndroidViewModel(application) {
    /**
     * Built while the object initializes, when the field is still null, so at most one helper is
     * constructed.
     */
    private var livenessHelper = createLivenessHelper()
    /**
     * Each emission is posted into a new LiveData, so observers receive it on the main thread; the
     * !! throws if the helper is null.
     */
    fun observeZoomSessionResponse() = Transformations.switchMap(livenessHelper!!.zoomSessionResponse) { data ->
        MutableLiveData<Pair<Boolean, LivenessCheck?>>().apply {
            postValue(data)
        }
    }
    fun observeZoomSdkInitResponse() = Transformations.switchMap(livenessHelper!!.zoomSDKInicializationResponse) { data ->
        MutableLiveData<Pair<Boolean, String?>>().apply {
            postValue(data)
        }
    }
    fun observeZoomError() = Transformations.switchMap(livenessHelper!!.zoomErrorOccured) { data ->
        MutableLiveData<Boolean>().apply {
            postValue(data)
        }
    }

    // Returns null when the liveness module is not available on the classpath
    fun createLivenessHelper(): GallazaLivenessHelper? {
        return try {
            // Looking the class up by name makes a missing module fail here, where the catch below
            // turns it into null.
            Class.forName("com.gallaza.idenfyliveness.GallazaLivenessHelper")
            if (livenessHelper == null) {
                livenessHelper = GallazaLivenessHelper()
            }
            livenessHelper
        } catch (e: Throwable) {
            null
        }
    }
}
