// Stand-in for the Fotoapparat camera library (io.fotoapparat), members that the SDK calls only; see README.
package io.fotoapparat.selector

import io.fotoapparat.parameter.AntiBandingMode

fun auto() = single<AntiBandingMode>(AntiBandingMode.Auto)
fun hz50() = single<AntiBandingMode>(AntiBandingMode.HZ50)
fun hz60() = single<AntiBandingMode>(AntiBandingMode.HZ60)
fun none() = single<AntiBandingMode>(AntiBandingMode.None)
