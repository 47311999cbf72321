/*
 * Checks two parts of result delivery in plain JUnit, without Robolectric.
 * IdentificationResultMapper turns the API's status string into a GallazaIdentificationStatus.
 * GallazaController.handleActivityResult reads the static fields gallazaError,
 * processUploadCompletion, exitCode and authenticationResultResponse and calls the listener
 * accordingly. The listener logs each callback as a string in call order, so each test compares
 * the exact sequence. The statics are nulled after every test because all tests share them.
 */
package com.gallaza.gallazaSdk;

import app.api.ProcessUploadCompletion;

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController;
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponse;
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal;
import com.gallaza.gallazaSdk.SdkResponseModels.ExitCode;
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaErrorResponse;
import com.gallaza.gallazaSdk.helpers.GallazaIdentificationStatus;
import com.gallaza.gallazaSdk.helpers.IdentificationResultMapper;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * How results reach the host: the mapping of the API's result, and handleActivityResult's dispatch
 * of the static fields.
 */
public class ResultDeliveryRulesTest {

    /**
     * One entry per callback in arrival order, such as "exit 1" followed by "processed".
     */
    private final List<String> calls = new ArrayList<>();

    private final GallazaController.AuthenticationListenerNew listener = new GallazaController.AuthenticationListenerNew() {
        @Override
        public void onAuthenticationResult(AuthenticationResultResponse result) {
            calls.add("result " + result.getIdentificationStatus());
        }

        @Override
        public void onProcessCompleted(ProcessUploadCompletion completion) {
            calls.add("processed");
        }

        @Override
        public void onUserExit(ExitCode exitCode) {
            calls.add("exit " + exitCode.getExitCode());
        }

        @Override
        public void onError(GallazaErrorResponse error) {
            calls.add("error " + error.getIdentifier());
        }
    };

    @After
    public void clearStaticResults() {
        GallazaController.gallazaError = null;
        GallazaController.processUploadCompletion = null;
        GallazaController.exitCode = null;
        GallazaController.authenticationResultResponse = null;
    }

    /**
     * Parses JSON with Gson the way the API's answer would arrive, with the given status and a
     * fixed errorMessage "m".
     */
    private static AuthenticationResultResponseInternal apiResult(String status) {
        return new Gson().fromJson("{\"identificationStatus\":\"" + status + "\",\"errorMessage\":\"m\"}",
                AuthenticationResultResponseInternal.class);
    }

    @Test
    public void knownStatusesMapToTheirEnumAndOthersToDenied() {
        IdentificationResultMapper mapper = new IdentificationResultMapper();
        // Every constant's name, sent as the status, maps back to that same constant.
        for (GallazaIdentificationStatus status : GallazaIdentificationStatus.values()) {
            assertEquals(status, mapper.toAuthenticationResultResponse(apiResult(status.name())).getGallazaIdentificationStatus());
        }
        // Lowercase "approved" matches no constant's name exactly, so it maps to DENIED. The raw
        // status string and the error message are still kept on the response.
        AuthenticationResultResponse unknown = mapper.toAuthenticationResultResponse(apiResult("approved"));
        assertEquals(GallazaIdentificationStatus.DENIED, unknown.getGallazaIdentificationStatus());
        assertEquals("approved", unknown.getIdentificationStatus());
        assertEquals("m", unknown.getErrorMessage());
    }

    @Test
    public void nothingSetIsAUserExitWithMinusOne() {
        // With all four statics null, the listener still gets exactly one onUserExit, carrying
        // exit code -1.
        GallazaController.handleActivityResult(1, null, listener);
        assertEquals(Collections.singletonList("exit -1"), calls);
    }

    @Test
    public void anExitCodeIsDeliveredAsTheUserExitWithOrWithoutTheProcessCompletion() {
        GallazaController.exitCode = new ExitCode(1);
        // The exit code set before the first call is delivered again on the second call, so
        // handleActivityResult leaves exitCode in place. With a completion also set,
        // onProcessCompleted comes before onUserExit.
        GallazaController.handleActivityResult(1, null, listener);
        assertEquals(Collections.singletonList("exit 1"), calls);

        GallazaController.processUploadCompletion = new ProcessUploadCompletion(true);
        GallazaController.handleActivityResult(1, null, listener);
        assertEquals(Arrays.asList("exit 1", "processed", "exit 1"), calls);
    }

    @Test
    public void theProcessCompletionAloneIsNoUserExit() {
        // A completion with no exit code produces only onProcessCompleted, with no onUserExit
        // added.
        GallazaController.processUploadCompletion = new ProcessUploadCompletion(true);
        GallazaController.handleActivityResult(1, null, listener);
        assertEquals(Collections.singletonList("processed"), calls);
    }

    @Test
    public void anErrorOrAResultHidesTheExitAndTheErrorComesFirst() {
        // With exit, error and result all set, onError is called before onAuthenticationResult,
        // and onUserExit is not called.
        GallazaController.exitCode = new ExitCode(1);
        GallazaController.gallazaError = new GallazaErrorResponse("E", "message");
        GallazaController.authenticationResultResponse = new IdentificationResultMapper().toAuthenticationResultResponse(apiResult("APPROVED"));
        GallazaController.handleActivityResult(1, null, listener);
        assertEquals(Arrays.asList("error E", "result APPROVED"), calls);
    }
}
