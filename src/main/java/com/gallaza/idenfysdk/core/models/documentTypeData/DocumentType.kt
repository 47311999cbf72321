package com.gallaza.idenfysdk.core.models.documentTypeData

/**
 * A document type that the verification accepts, as the API lists it, with the photos it needs.
 */
data class DocumentType(val type: DocumentTypeEnum, val stepEnums: List<Step>)
