/*
 * The adapter's label switch sends DRIVER_LICENSE through its default case.
 */
package com.gallaza.idenfysdk.core.models.documentTypeData;

public enum DocumentTypeEnum {
    ID_CARD,
    RESIDENCE_PERMIT,
    PASSPORT,
    DRIVER_LICENSE
}
