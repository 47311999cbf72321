/*
 * Token and country code, both nullable and settable after construction.
 */
package com.gallaza.idenfysdk.core.networking.models.requestBodies

data class CountrySetRequest(var authToken: String? = null, var country: String? = null)
