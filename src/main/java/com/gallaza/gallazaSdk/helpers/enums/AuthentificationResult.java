/*
 * Plain constants that carry no data; the one received tells the listener which detail field to
 * read.
 */
package com.gallaza.gallazaSdk.helpers.enums;

/**
 * How a flow started with GallazaController.initialize ended. During the listener's call, the
 * details are in GallazaController.authenticationResultResponse, gallazaError or exitCode; they
 * are cleared after it.
 */
public enum AuthentificationResult {
    ON_AUTHENTICATION_RESULT,
    ON_ERROR,
    ON_USER_EXIT
}
