/*
 * The token may be null, but the device type must be given.
 */
package com.gallaza.idenfysdk.core.networking.models.requestBodies

data class SetDeviceTypeForAPI(val authToken: String?, val deviceType: String)
