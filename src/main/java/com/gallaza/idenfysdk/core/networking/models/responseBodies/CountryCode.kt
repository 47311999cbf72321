package com.gallaza.idenfysdk.core.networking.models.responseBodies

/**
 * The ISO 3166 alpha-2 code of the country that the caller's IP address belongs to.
 */
data class CountryCode(val country: String)
