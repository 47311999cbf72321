// Stand-in for the Fotoapparat camera library (io.fotoapparat), members that the SDK calls only; see README.
package io.fotoapparat.preview

import io.fotoapparat.parameter.Resolution

/**
 * One preview frame: NV21 bytes of size, and its rotation: the frame is the upright picture turned
 * clockwise by it.
 */
class Frame(val size: Resolution, val image: ByteArray, val rotation: Int)

interface FrameProcessor {
    fun process(frame: Frame)
}
