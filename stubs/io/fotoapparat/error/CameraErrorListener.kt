// Stand-in for the Fotoapparat camera library (io.fotoapparat), members that the SDK calls only; see README.
package io.fotoapparat.error

import io.fotoapparat.exception.camera.CameraException

fun interface CameraErrorListener {
    fun onError(e: CameraException)
}
