/*
 * An immutable token and type name; either may be null when sent.
 */
package com.gallaza.idenfysdk.core.networking.models.requestBodies

data class DocumentTypeRequest(val authToken: String?, val documentType: String?)
