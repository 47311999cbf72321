/*
 * A body with only the token; Java also gets a no-argument constructor, which leaves it null.
 */
package com.gallaza.idenfysdk.core.networking.models.requestBodies

data class AuthTokenRequest @JvmOverloads constructor(var authToken: String? = null)
