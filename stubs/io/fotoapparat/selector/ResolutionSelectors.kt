// Stand-in for the Fotoapparat camera library (io.fotoapparat), members that the SDK calls only; see README.
package io.fotoapparat.selector

import io.fotoapparat.parameter.Resolution

fun highestResolution(): (Iterable<Resolution>) -> Resolution? = { resolutions -> resolutions.maxByOrNull { it.area } }
