/*
 * A singleton whose callbacks only log. Each one writes a single info line under "userFlow"; for
 * example, onPhotosUploaded(true) logs "photosUploaded true". Nothing is stored or returned.
 */
package com.gallaza.gallazaSdk.CoreSdkInitialization

import com.gallaza.idenfysdk.core.logging.LoggingHelper

/**
 * Receives the steps of the user's flow as the session reaches them, and logs them.
 */
object GallazaUserFlowController {

    /**
     * A null country is logged as the text null.
     */
    fun onIssuingCountrySelected(country: String?) = LoggingHelper.logInfo("userFlow", "issuingCountry $country")

    fun onDocumentSelected(documentType: String?) = LoggingHelper.logInfo("userFlow", "documentType $documentType")

    fun onPhotosUploaded(uploaded: Boolean) = LoggingHelper.logInfo("userFlow", "photosUploaded $uploaded")

    fun onProcessingStarted(started: Boolean) = LoggingHelper.logInfo("userFlow", "processingStarted $started")
}
