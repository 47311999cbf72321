/*
 * Four of the types share one ratio, so their frames have the same shape. For example, a
 * FACE_PHOTO frame 300 px wide is 400 px high.
 */
package com.gallaza.idenfysdk.core.models.documentTypeData;

/**
 * The photo being taken; proportions are the width to height ratio of the frame that outlines it.
 */
public enum UploadDocumentPhotoType {
    ID_CARD_FRONT(1.5789474248886108),
    ID_CARD_BACK(1.5789474248886108),
    PASSPORT(1.4204545454545454),
    FACE_PHOTO(0.75),
    OTHER_FRONT(1.5789474248886108),
    OTHER_BACK(1.5789474248886108);

    private final double proportions;

    UploadDocumentPhotoType(double proportions) {
        this.proportions = proportions;
    }

    public double getProportions() {
        return proportions;
    }
}
