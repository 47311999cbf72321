package com.gallaza.idenfysdk.core.networking.models.responseBodies

/**
 * The partner's options for this verification: a preset issuing country, liveness, automatic
 * document scanning and the countries whose documents are not accepted.
 */
data class PartnerInfo(
    val country: String? = null,
    val zoomLiveliness: Boolean = false,
    val mobileAutoDocScanning: Boolean = false,
    val countriesBlacklist: List<String>? = null,
)
