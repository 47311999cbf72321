// Stand-in for the Fotoapparat camera library (io.fotoapparat), members that the SDK calls only; see README.
package io.fotoapparat.exception.camera

class CameraException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)
