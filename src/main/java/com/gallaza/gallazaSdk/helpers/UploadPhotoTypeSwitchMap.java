package com.gallaza.gallazaSdk.helpers;

import com.gallaza.idenfysdk.core.models.documentTypeData.UploadDocumentPhotoType;

public final class UploadPhotoTypeSwitchMap {

    /**
     * Indexed by enum ordinal. Constants not assigned below keep 0, so a switch over this array
     * takes its default branch for them.
     */
    public static final int[] $SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$UploadDocumentPhotoType = new int[UploadDocumentPhotoType.values().length];

    static {
        $SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$UploadDocumentPhotoType[
                UploadDocumentPhotoType.ID_CARD_FRONT.ordinal()] = 1;

        $SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$UploadDocumentPhotoType[
                UploadDocumentPhotoType.PASSPORT.ordinal()] = 2;

        $SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$UploadDocumentPhotoType[
                UploadDocumentPhotoType.ID_CARD_BACK.ordinal()] = 3;

        $SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$UploadDocumentPhotoType[
                UploadDocumentPhotoType.FACE_PHOTO.ordinal()] = 4;
    }

}
