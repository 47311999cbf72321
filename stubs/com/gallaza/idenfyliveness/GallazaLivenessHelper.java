// Stand-in for the liveness module (com.gallaza.idenfyliveness), members that the SDK calls only; see README.
// Its SDK start is a licence check that this stand-in always refuses: initialiazeZoomSdk answers
// (false, reason) and no liveness session can be started. Results of a liveness activity are read as
// the module reads them, from the face scan extra of the activity's result.
package com.gallaza.idenfyliveness;

import android.app.Activity;
import android.arch.lifecycle.MutableLiveData;
import android.content.Intent;
import android.support.annotation.DrawableRes;
import android.util.Pair;

public class GallazaLivenessHelper {

    public static int REQUEST_CODE_VERIFICATION = 4711;
    public static final String FACE_SCAN_EXTRA = "faceScan";

    public MutableLiveData<Pair<Boolean, LivenessCheck>> zoomSessionResponse = new MutableLiveData<>();
    public MutableLiveData<Pair<Boolean, String>> zoomSDKInicializationResponse = new MutableLiveData<>();
    public MutableLiveData<Boolean> zoomErrorOccured = new MutableLiveData<>();
    public MutableLiveData<Boolean> zoomSessionSuccess = new MutableLiveData<>();

    public GallazaLivenessHelper() {
    }

    /**
     * The stand-in has no resources to load.
     */
    public void preloadZoomResources(Activity activity) {
    }

    /**
     * The licence check of the liveness SDK: refused.
     */
    public void initialiazeZoomSdk(Activity activity, int backgroundColor, int accentColor, @DrawableRes int logo,
                                   String publicKeyPem, String deviceKey, GallazaLivenessUISettings uiSettings) {
        zoomSDKInicializationResponse.setValue(new Pair<>(false, "The liveness SDK licence was refused"));
    }

    /**
     * Without a licensed SDK no liveness session starts: this reports an error.
     */
    public void startActivityForResult(Activity activity) {
        zoomErrorOccured.setValue(true);
    }

    public void handleZoomResults(String token, Intent data) {
        String faceScan = data == null ? null : data.getStringExtra(FACE_SCAN_EXTRA);
        LivenessCheck livenessCheck = new LivenessCheck(faceScan);
        livenessCheck.setAuthToken(token);
        zoomSessionResponse.setValue(new Pair<>(faceScan != null, livenessCheck));
        zoomSessionSuccess.setValue(faceScan != null);
    }
}
