/*
 * Only FACE opens the face camera; FRONT and BACK are sides of the document.
 */
package com.gallaza.idenfysdk.core.models.documentTypeData;

/**
 * A photo that a document type asks for.
 */
public enum Step {
    FACE,
    FRONT,
    BACK
}
