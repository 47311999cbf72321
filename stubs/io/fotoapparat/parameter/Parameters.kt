// Stand-in for the Fotoapparat camera library (io.fotoapparat), members that the SDK calls only; see README.
package io.fotoapparat.parameter

sealed class FocusMode {
    object Auto : FocusMode()
    object ContinuousFocusPicture : FocusMode()
    object ContinuousFocusVideo : FocusMode()
    object Fixed : FocusMode()
}

sealed class AntiBandingMode {
    object Auto : AntiBandingMode()
    object HZ50 : AntiBandingMode()
    object HZ60 : AntiBandingMode()
    object None : AntiBandingMode()
}

sealed class LensPosition {
    object Back : LensPosition()
    object Front : LensPosition()
}

data class Resolution(@JvmField val width: Int, @JvmField val height: Int) {
    val area get() = width * height
}

data class FpsRange(val min: Int, val max: Int)

enum class ScaleType { CenterCrop }

/**
 * What the stand-in camera offers; each lens delivers its frames turned as a phone's sensor does.
 */
object Capabilities {
    /**
     * These lists are fixed, while the library asks the device's camera what it supports.
     */
    val lensPositions = listOf(LensPosition.Back, LensPosition.Front)
    val focusModes = listOf(FocusMode.Fixed, FocusMode.Auto, FocusMode.ContinuousFocusPicture, FocusMode.ContinuousFocusVideo)
    val resolutions = listOf(Resolution(640, 480), Resolution(1280, 720))
    fun sensorRotation(lens: LensPosition) = if (lens == LensPosition.Back) 90 else 270
}
