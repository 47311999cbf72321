package com.gallaza.gallazaSdk.helpers.enums;

/**
 * How a flow started with GallazaController.initialize ended; the result, error or exit code
 * itself is in GallazaController's static fields of the same name.
 */
public enum AuthentificationResult {
    ON_AUTHENTICATION_RESULT,
    ON_ERROR,
    ON_USER_EXIT
}
