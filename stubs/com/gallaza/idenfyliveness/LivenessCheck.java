// Stand-in for the liveness module (com.gallaza.idenfyliveness), members that the SDK calls only; see README.
package com.gallaza.idenfyliveness;

/**
 * A liveness session's result as it is uploaded: the face scan it recorded and the verification's
 * token.
 */
public class LivenessCheck {

    private String authToken;
    private final String faceScan;

    public LivenessCheck(String faceScan) {
        this.faceScan = faceScan;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
}
