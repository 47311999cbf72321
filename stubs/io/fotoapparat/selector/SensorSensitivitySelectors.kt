// Stand-in for the Fotoapparat camera library (io.fotoapparat), members that the SDK calls only; see README.
package io.fotoapparat.selector

fun highestSensorSensitivity(): (Iterable<Int>) -> Int? = { sensitivities -> sensitivities.maxOrNull() }
