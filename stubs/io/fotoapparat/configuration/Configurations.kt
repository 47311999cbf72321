// Stand-in for the Fotoapparat camera library (io.fotoapparat), members that the SDK calls only; see README.
package io.fotoapparat.configuration

import io.fotoapparat.parameter.AntiBandingMode
import io.fotoapparat.parameter.FocusMode
import io.fotoapparat.parameter.FpsRange
import io.fotoapparat.preview.FrameProcessor

class CameraConfiguration(
    val focusMode: ((Iterable<FocusMode>) -> FocusMode?)?,
    val previewFpsRange: ((Iterable<FpsRange>) -> FpsRange?)?,
    val sensorSensitivity: ((Iterable<Int>) -> Int?)?,
    val antiBandingMode: ((Iterable<AntiBandingMode>) -> AntiBandingMode?)?,
    val frameProcessor: FrameProcessor?,
) {
    class Builder {
        private var focusMode: ((Iterable<FocusMode>) -> FocusMode?)? = null
        private var previewFpsRange: ((Iterable<FpsRange>) -> FpsRange?)? = null
        private var sensorSensitivity: ((Iterable<Int>) -> Int?)? = null
        private var antiBandingMode: ((Iterable<AntiBandingMode>) -> AntiBandingMode?)? = null
        private var frameProcessor: FrameProcessor? = null

        fun focusMode(selector: (Iterable<FocusMode>) -> FocusMode?) = apply { focusMode = selector }
        fun previewFpsRange(selector: (Iterable<FpsRange>) -> FpsRange?) = apply { previewFpsRange = selector }
        fun sensorSensitivity(selector: (Iterable<Int>) -> Int?) = apply { sensorSensitivity = selector }
        fun antiBandingMode(selector: (Iterable<AntiBandingMode>) -> AntiBandingMode?) = apply { antiBandingMode = selector }
        fun frameProcessor(processor: FrameProcessor?) = apply { frameProcessor = processor }
        fun build() = CameraConfiguration(focusMode, previewFpsRange, sensorSensitivity, antiBandingMode, frameProcessor)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

class UpdateConfiguration(val focusMode: ((Iterable<FocusMode>) -> FocusMode?)?) {
    class Builder {
        private var focusMode: ((Iterable<FocusMode>) -> FocusMode?)? = null

        fun focusMode(selector: (Iterable<FocusMode>) -> FocusMode?) = apply { focusMode = selector }
        fun build() = UpdateConfiguration(focusMode)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
