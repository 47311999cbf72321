// Stand-in for the Fotoapparat camera library (io.fotoapparat), members that the SDK calls only; see README.
package io.fotoapparat.configuration

import io.fotoapparat.parameter.AntiBandingMode
import io.fotoapparat.parameter.FocusMode
import io.fotoapparat.parameter.FpsRange
import io.fotoapparat.preview.FrameProcessor

class CameraConfiguration {
    class Builder {
        /**
         * Every setting given to this builder is ignored, and build returns an empty
         * configuration. The library's builder keeps the settings for the camera.
         */
        fun focusMode(selector: (Iterable<FocusMode>) -> FocusMode?) = this
        fun previewFpsRange(selector: (Iterable<FpsRange>) -> FpsRange?) = this
        fun sensorSensitivity(selector: (Iterable<Int>) -> Int?) = this
        fun antiBandingMode(selector: (Iterable<AntiBandingMode>) -> AntiBandingMode?) = this
        fun frameProcessor(processor: FrameProcessor?) = this
        fun build() = CameraConfiguration()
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
