package com.gallaza.idenfysdk.core.networking.models.requestBodies

/**
 * One photo upload: the base64 JPEG and the name of the step it belongs to (FRONT, BACK or FACE).
 */
data class StreamPost(val authToken: String?, val image: String, val step: String)
