package com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult

import java.io.Serializable

/**
 * Per step of a finished result: false asks for the photo to be taken again.
 */
data class RetakeSteps(val FRONT: Boolean?, val BACK: Boolean?, val FACE: Boolean?) : Serializable
