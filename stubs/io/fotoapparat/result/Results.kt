// Stand-in for the Fotoapparat camera library (io.fotoapparat), members that the SDK calls only; see README.
package io.fotoapparat.result

import android.graphics.Bitmap

class BitmapPhoto(@JvmField val bitmap: Bitmap, @JvmField val rotationDegrees: Int)

fun interface WhenDoneListener<T> {
    fun whenDone(result: T?)
}

/**
 * A result that is already known: the listener gets it at once.
 */
class PendingResult<T>(private val value: T?) {
    /**
     * The library calls the listener later, on the main thread, once the result is ready.
     */
    fun whenDone(listener: WhenDoneListener<T>) = listener.whenDone(value)
}
