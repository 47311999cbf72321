package com.gallaza.gallazaSdk.SdkResponseModels

import java.io.Serializable

/**
 * An error of the flow: its identifier and a message for the user, as the API's error bodies
 * carry them.
 */
data class GallazaErrorResponse(val identifier: String?, val message: String?) : Serializable
