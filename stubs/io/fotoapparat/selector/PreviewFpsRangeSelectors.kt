// Stand-in for the Fotoapparat camera library (io.fotoapparat), members that the SDK calls only; see README.
package io.fotoapparat.selector

import io.fotoapparat.parameter.FpsRange

fun highestFps(): (Iterable<FpsRange>) -> FpsRange? = { ranges -> ranges.maxWithOrNull(compareBy({ it.max }, { it.min })) }
