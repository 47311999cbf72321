/*
 * Converts the internal authentication result into the public response by turning its status
 * string into a GallazaIdentificationStatus, while passing the raw string and the error message
 * through unchanged.
 */
package com.gallaza.gallazaSdk.helpers;

import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponse;
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal;

public class IdentificationResultMapper {

    public AuthenticationResultResponse toAuthenticationResultResponse(AuthenticationResultResponseInternal authenticationResultResponseInternal) {

        // Any string other than the four matched below, including one that differs only in letter
        // case, leaves the status as DENIED.
        GallazaIdentificationStatus gallazaStatus = GallazaIdentificationStatus.DENIED;

        String status = authenticationResultResponseInternal.getIdentificationStatus();

        // The status must be non-null, because equals is called on it directly.
        if (status.equals("APPROVED")) {
            gallazaStatus = GallazaIdentificationStatus.APPROVED;
        } else if (status.equals("DENIED")) {
            gallazaStatus = GallazaIdentificationStatus.DENIED;
        } else if (status.equals("SUSPECTED")) {
            gallazaStatus = GallazaIdentificationStatus.SUSPECTED;
        } else if (status.equals("REVIEWING")) {
            gallazaStatus = GallazaIdentificationStatus.REVIEWING;
        }

        return new AuthenticationResultResponse(authenticationResultResponseInternal.getIdentificationStatus(),
                authenticationResultResponseInternal.getErrorMessage(), gallazaStatus);
    }
}
