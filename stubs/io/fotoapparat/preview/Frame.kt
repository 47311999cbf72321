// Stand-in for the Fotoapparat camera library (io.fotoapparat), members that the SDK calls only; see README.
package io.fotoapparat.preview

import io.fotoapparat.parameter.Resolution

/**
 * One preview frame: NV21 bytes of size, and the clockwise rotation that turns it upright.
 */
class Frame(val size: Resolution, val image: ByteArray, val rotation: Int)

interface FrameProcessor {
    fun process(frame: Frame)
}
