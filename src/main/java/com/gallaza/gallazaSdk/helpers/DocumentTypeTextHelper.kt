/*
 * Maps an upload photo type to the localized caption shown under the captured document. The text
 * is read from the given activity's resources.
 */
package com.gallaza.gallazaSdk.helpers

import android.app.Activity

import com.gallaza.idenfysdk.core.models.documentTypeData.UploadDocumentPhotoType
import com.gallazaSdk.R

class DocumentTypeTextHelper {
    fun describeDocumentType(documentType: UploadDocumentPhotoType, activity: Activity): String = when(documentType) {
        // The front of an ID card shares the passport caption, and any type not listed here falls
        // to the default information text.
        UploadDocumentPhotoType.ID_CARD_FRONT,
        UploadDocumentPhotoType.PASSPORT -> activity.resources.getString(R.string.show_pictured_document_bottom_passport_text)
        UploadDocumentPhotoType.ID_CARD_BACK ->  activity.resources.getString(R.string.show_pictured_document_bottom_card_back_text)
        UploadDocumentPhotoType.FACE_PHOTO -> activity.resources.getString(R.string.document_face_photo_result)
        else ->  activity.resources.getString(R.string.show_pictured_document_information_text_default)
    }
}
