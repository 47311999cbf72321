// Stand-in for the Fotoapparat camera library (io.fotoapparat), members that the SDK calls only; see README.
package io.fotoapparat.selector

import io.fotoapparat.parameter.FocusMode

fun continuousFocusPicture() = single<FocusMode>(FocusMode.ContinuousFocusPicture)
fun continuousFocusVideo() = single<FocusMode>(FocusMode.ContinuousFocusVideo)
fun autoFocus() = single<FocusMode>(FocusMode.Auto)
fun fixed() = single<FocusMode>(FocusMode.Fixed)
