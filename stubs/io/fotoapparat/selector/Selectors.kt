// Stand-in for the Fotoapparat camera library (io.fotoapparat), members that the SDK calls only; see README.
package io.fotoapparat.selector

/**
 * The first choice that the camera offers among those the selectors make, in their order.
 */
fun <T> firstAvailable(vararg selectors: (Iterable<T>) -> T?): (Iterable<T>) -> T? =
    { options -> selectors.firstNotNullOfOrNull { it(options) } }

internal fun <T> single(value: T): (Iterable<T>) -> T? = { options -> value.takeIf { it in options } }
