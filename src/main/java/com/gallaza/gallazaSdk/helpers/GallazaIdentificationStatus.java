/*
 * getStatus returns name(), so APPROVED becomes the string "APPROVED".
 */
package com.gallaza.gallazaSdk.helpers;

public enum GallazaIdentificationStatus {
    APPROVED,
    DENIED,
    SUSPECTED,
    REVIEWING;

    /**
     * The status as the API writes it.
     */
    public String getStatus() {
        return name();
    }
}
