/*
 * Runs whole verifications against the VerificationApiServer through the SdkHost rule and checks
 * how the outcome reaches the host. Three routes are covered: the finishing activity's result code
 * and extras, handleActivityResult after startAuthentication, and the listener passed to
 * initialize. Other tests cover a retake requested by the server's first result, auto-scanning of
 * the front, a refused token with and without the error view, and leaving through the back
 * button's confirmation dialog. The helpers wait for each screen's fragment to be resumed, so
 * steps must run in the order the SDK shows screens.
 */
package com.gallaza.gallazaSdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController;
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaIdentificationResultsSettings;
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponse;
import com.gallaza.gallazaSdk.SdkResponseModels.ExitCode;
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaErrorResponse;
import com.gallaza.gallazaSdk.helpers.GallazaIdentificationStatus;
import com.gallaza.gallazaSdk.helpers.enums.AuthentificationResult;
import com.gallazaSdk.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.api.ProcessUploadCompletion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 8 to 11: completion and the result, retakes, the outcome handed to the host in each way it
 * starts the SDK, errors and the back button.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

    @Rule
    public SdkHost sdk = new SdkHost();

    @Before
    public void allowCamera() {
        AgreementAndPickTest.allowCamera();
    }

    /**
     * SdkHost.startForResult starts the server if the test has not, and launches with request code
     * 7. The extra 300 ms of delayed work lets the document list start loading.
     */
    private void startForResult(String token) throws Exception {
        sdk.startForResult(sdk.settings().withAuthToken(token).withIssuingCountry("LT").build());
        SdkHost.pass(300);
    }

    /**
     * The activity finishes asynchronously after its last screen, so the result code and intent
     * are read only once isFinishing is true.
     */
    private ShadowActivity finished() {
        SdkHost.waitUntil(() -> sdk.activity.isFinishing());
        return shadowOf(sdk.activity);
    }

    /**
     * In the confirmation dialog, "yes" is the negative button. This helper assumes the most
     * recent dialog is an AlertDialog.
     */
    static void answerYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void anApprovedResultIsTheActivitysResult() throws Exception {
        startForResult(SdkHost.TOKEN);
        sdk.takePassportAndWaitForTheResult();

        ShadowActivity activity = finished();
        // An approved flow ends with AUTHENTICATION_RESULT_CODE and an
        // AuthenticationResultResponse in the ON_AUTHENTICATION_RESULT extra.
        assertEquals(GallazaController.AUTHENTICATION_RESULT_CODE, activity.getResultCode());
        AuthenticationResultResponse result = (AuthenticationResultResponse) activity.getResultIntent().getSerializableExtra("ON_AUTHENTICATION_RESULT");
        assertEquals(GallazaIdentificationStatus.APPROVED, result.getGallazaIdentificationStatus());
    }

    /**
     * Uses the startAuthentication route with request code 9, the code handleActivityResult is
     * given below. This route does not start the server, so callers start it first.
     */
    private void startAuthentication() {
        sdk.startHost();
        GallazaController.getInstance().startAuthentication(sdk.host, 9, sdk.settings().withIssuingCountry("LT").build());
        sdk.launchStarted();
        SdkHost.pass(300);
    }

    private void approveThroughStartAuthentication() {
        startAuthentication();
        sdk.takePassportAndWaitForTheResult();
        finished();
    }

    private void waitForTheRetakeOffer() {
        // The retake button becomes visible only once a result asking for a retake has been shown.
        SdkHost.waitUntil(() -> sdk.fragment(SdkHost.AUTHENTICATION).getView().findViewById(R.id.retakeButton).getVisibility() == View.VISIBLE);
    }

    /**
     * Calls handleActivityResult with request code 9 and a null Intent, and collects what it
     * delivers from the static results as strings.
     */
    private static List<String> handleActivityResult() {
        List<String> delivered = new ArrayList<>();
        GallazaController.handleActivityResult(9, null, new GallazaController.AuthenticationListenerNew() {
            @Override
            public void onAuthenticationResult(AuthenticationResultResponse result) {
                delivered.add(result.getIdentificationStatus());
            }

            @Override
            public void onProcessCompleted(ProcessUploadCompletion completion) {
                delivered.add("completed");
            }

            @Override
            public void onUserExit(ExitCode exitCode) {
                delivered.add("exit " + exitCode.getExitCode());
            }
        });
        return delivered;
    }

    @Test
    public void anApprovedResultReachesHandleActivityResultAfterTheCompletion() throws Exception {
        sdk.startServer();
        approveThroughStartAuthentication();

        // The completion is delivered first, then the result's raw status string.
        assertEquals(Arrays.asList("completed", "APPROVED"), handleActivityResult());
    }

    @Test
    public void aSecondFlowAbortedAfterAnApprovedOneIsOnlyAUserExit() throws Exception {
        sdk.startServer();
        approveThroughStartAuthentication();
        // A second startAuthentication on the same host after the first flow has finished. Backing
        // out of it must replace the earlier approval, so handleActivityResult delivers only "exit
        // 1".
        startAuthentication();

        sdk.activity.onBackPressed();
        answerYes();
        finished();

        assertEquals(Arrays.asList("exit 1"), handleActivityResult());
    }

    @Test
    public void anApprovedResultReachesTheListenerGivenToInitialize() throws Exception {
        sdk.startServer();
        sdk.startHost();
        List<String> delivered = new ArrayList<>();
        // This listener gets an AuthentificationResult and reads the details from the static
        // authenticationResultResponse while it runs. The field is null once the flow is over, so
        // the details can only be read inside the callback.
        GallazaController.getInstance().initialize(sdk.settings().build(), result ->
                delivered.add(result + " " + GallazaController.authenticationResultResponse.getIdentificationStatus()));
        GallazaController.getInstance().startAutentification(sdk.host);
        sdk.launchStarted();
        SdkHost.pass(300);
        sdk.takePassportAndWaitForTheResult();
        finished();

        assertEquals(Arrays.asList(AuthentificationResult.ON_AUTHENTICATION_RESULT + " APPROVED"), delivered);
        assertNull(GallazaController.authenticationResultResponse);
    }

    @Test
    public void aResultAskingToRetakeTheFrontTakesItAgainAndIsThenApproved() throws Exception {
        // retakeOnce makes the server's first result ask for the FRONT again. That result shows as
        // DENIED with the retake button, and after a new front the flow ends approved.
        sdk.verification.retakeOnce.add("FRONT");
        startForResult(SdkHost.TOKEN);
        sdk.takePassportAndWaitForTheResult();
        waitForTheRetakeOffer();
        assertEquals("Identification status: DENIED", sdk.text(SdkHost.AUTHENTICATION, R.id.authenticationStatusText));

        sdk.tap(SdkHost.AUTHENTICATION, R.id.retakeButton);
        sdk.takeDocumentSide();

        ShadowActivity activity = finished();
        assertEquals(GallazaController.AUTHENTICATION_RESULT_CODE, activity.getResultCode());
        // Only the front is sent again, giving FRONT, FACE, then FRONT.
        assertEquals(Arrays.asList("session/photo FRONT", "session/photo FACE", "session/photo FRONT"), sdk.photosReceived());
        assertTrue(sdk.received("session/result FINISHED APPROVED"));
    }

    @Test
    public void withAutoScanningTheFrontIsScannedThenTheRestTakenAndARetakenFrontScannedAgain() throws Exception {
        // With mobileAutoDocScanning the front is captured and sent without a tap, so the test
        // waits for that upload before takeDocumentSide captures the BACK. Position 2 is
        // DRIVER_LICENSE, the third type added. After the retake tap the front is scanned again
        // without a tap.
        sdk.verification.mobileAutoDocScanning = true;
        sdk.verification.documentTypes.put("DRIVER_LICENSE", Arrays.asList("FRONT", "BACK", "FACE"));
        sdk.verification.retakeOnce.add("FRONT");
        startForResult(SdkHost.TOKEN);
        sdk.pick(2);

        SdkHost.waitUntil(() -> sdk.received("session/photo FRONT"));
        sdk.takeDocumentSide();
        sdk.takeFace();
        sdk.waitForTheResult();
        waitForTheRetakeOffer();
        sdk.tap(SdkHost.AUTHENTICATION, R.id.retakeButton);

        assertEquals(GallazaController.AUTHENTICATION_RESULT_CODE, finished().getResultCode());
        assertEquals(Arrays.asList("session/photo FRONT", "session/photo BACK", "session/photo FACE", "session/photo FRONT"), sdk.photosReceived());
    }

    @Test
    public void aRefusedTokenIsShownThenEndsTheFlowWithTheError() throws Exception {
        // A token the server does not accept first shows the error text on the authentication
        // screen. The activity then ends with ERROR_CODE and the server's identifier,
        // AUTHORIZATION_FAILED, in ON_ERROR.
        startForResult("not-the-token");
        SdkHost.waitUntil(() -> sdk.fragment(SdkHost.AUTHENTICATION) != null && sdk.fragment(SdkHost.AUTHENTICATION).isResumed());
        assertEquals("The verification server could not complete the request.", sdk.text(SdkHost.AUTHENTICATION, R.id.authenticationStatusText));

        ShadowActivity activity = finished();
        assertEquals(GallazaController.ERROR_CODE, activity.getResultCode());
        GallazaErrorResponse error = (GallazaErrorResponse) activity.getResultIntent().getSerializableExtra("ON_ERROR");
        assertEquals("AUTHORIZATION_FAILED", error.getIdentifier());
    }

    @Test
    public void withTheErrorViewOffARefusedTokenEndsTheFlowAtOnce() throws Exception {
        // With the error results view turned off, the activity ends with ERROR_CODE and the
        // authentication fragment is absent when it finishes.
        GallazaIdentificationResultsSettings resultsSettings = new GallazaIdentificationResultsSettings();
        resultsSettings.setErrorResultsViewVisible(false);
        sdk.startForResult(sdk.settings().withAuthToken("not-the-token").withIssuingCountry("LT")
                .withCustomIdentificationResultsSettings(resultsSettings).build());

        ShadowActivity activity = finished();
        assertEquals(GallazaController.ERROR_CODE, activity.getResultCode());
        assertNull(sdk.fragment(SdkHost.AUTHENTICATION));
    }

    @Test
    public void abortingOnTheDocumentListIsAUserExit() throws Exception {
        startForResult(SdkHost.TOKEN);

        // Pressing back on the document list opens the confirmation dialog. Confirming ends the
        // flow with USER_EXIT_CODE and ExitCode(1) in the ON_USER_EXIT extra.
        sdk.activity.onBackPressed();
        answerYes();

        ShadowActivity activity = finished();
        assertEquals(GallazaController.USER_EXIT_CODE, activity.getResultCode());
        assertEquals(new ExitCode(1), activity.getResultIntent().getSerializableExtra("ON_USER_EXIT"));
    }

    @Test
    public void startingOverDropsTheCaptureSoANewPickStartsClean() throws Exception {
        startForResult(SdkHost.TOKEN);
        // Takes the ID_CARD front at position 0, then backs out and confirms. This returns to the
        // document list instead of ending the flow. The following passport flow must not carry the
        // earlier capture: the server sees that first FRONT, then a new FRONT and FACE, and the
        // result is approved.
        sdk.pick(0);
        sdk.takeDocumentSide();
        sdk.activity.onBackPressed();
        answerYes();
        SdkHost.waitUntil(() -> sdk.fragment(SdkHost.CAMERA) == null);

        sdk.takePassportAndWaitForTheResult();

        assertEquals(Arrays.asList("session/photo FRONT", "session/photo FRONT", "session/photo FACE"), sdk.photosReceived());
        assertEquals(GallazaController.AUTHENTICATION_RESULT_CODE, finished().getResultCode());
    }
}
