// Stand-in for the Fotoapparat camera library (io.fotoapparat), members that the SDK calls only; see README.
package io.fotoapparat.selector

import io.fotoapparat.parameter.LensPosition

fun back() = single<LensPosition>(LensPosition.Back)
fun front() = single<LensPosition>(LensPosition.Front)
