// Stand-in for the Fotoapparat camera library (io.fotoapparat), members that the SDK calls only; see README.
package io.fotoapparat.parameter.camera

import io.fotoapparat.parameter.FocusMode
import io.fotoapparat.parameter.Resolution

data class CameraParameters(val previewResolution: Resolution, val focusMode: FocusMode)
