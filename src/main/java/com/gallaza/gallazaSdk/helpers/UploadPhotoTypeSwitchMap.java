/*
 * Holds a lookup table from UploadDocumentPhotoType ordinal to a small case number, filled once
 * when the class loads.
 */
package com.gallaza.gallazaSdk.helpers;

import com.gallaza.idenfysdk.core.models.documentTypeData.UploadDocumentPhotoType;

public final class UploadPhotoTypeSwitchMap {

    /**
     * Sized to the enum so that every ordinal indexes it; any type not assigned below keeps the
     * default 0.
     */
    public static final int[] CASE_BY_ORDINAL = new int[UploadDocumentPhotoType.values().length];

    static {
        CASE_BY_ORDINAL[
                UploadDocumentPhotoType.ID_CARD_FRONT.ordinal()] = 1;

        CASE_BY_ORDINAL[
                UploadDocumentPhotoType.PASSPORT.ordinal()] = 2;

        CASE_BY_ORDINAL[
                UploadDocumentPhotoType.ID_CARD_BACK.ordinal()] = 3;

        CASE_BY_ORDINAL[
                UploadDocumentPhotoType.FACE_PHOTO.ordinal()] = 4;
    }

}
