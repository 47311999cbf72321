package com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult

import com.gallaza.gallazaSdk.helpers.GallazaIdentificationStatus
import java.io.Serializable

/**
 * The identification's result as the host receives it: the status the API reported, its error
 * message and the status as an enum.
 */
data class AuthenticationResultResponse(
    val identificationStatus: String?,
    val errorMessage: String?,
    val gallazaIdentificationStatus: GallazaIdentificationStatus,
) : Serializable
