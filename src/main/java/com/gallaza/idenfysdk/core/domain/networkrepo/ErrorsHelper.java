/*
 * Turns an error identifier into a localized message through string resources, so a Context is
 * needed. Only two identifiers get their own text. Every other identifier, known or not, gets the
 * server error message.
 */
package com.gallaza.idenfysdk.core.domain.networkrepo;

import android.content.Context;

import com.gallazaSdk.R;

/**
 * The identifiers of the errors that the SDK itself raises, and the message shown for an
 * identifier; the identifiers match the *_IDENTIFIER string resources.
 */
public class ErrorsHelper {

    public static final String MALFORMED_JSON_IDENTIFIER = "MALFORMED_JSON";
    public static final String GALLAZA_SERVER_ERROR_IDENTIFIER = "GALLAZA_SERVER_ERROR";
    public static final String FACE_LIVENESSS_ERROR_IDENTIFIER = "FACE_LIVENESS_ERROR";

    /**
     * An identifier of the API's own is shown with the server error message.
     */
    public static String getErrrorMessageFromIdentifier(Context context, String identifier) {
        // A switch on a String compares with equals, so case matters, and a null identifier throws
        // NullPointerException.
        switch (identifier) {
            case MALFORMED_JSON_IDENTIFIER:
                return context.getString(R.string.MALFORMED_JSON_MESSAGE);
            case FACE_LIVENESSS_ERROR_IDENTIFIER:
                return context.getString(R.string.GALLAZA_FACE_LIVENESS_MESSAGE);
            default:
                return context.getString(R.string.GALLAZA_SERVER_ERROR_MESSAGE);
        }
    }
}
