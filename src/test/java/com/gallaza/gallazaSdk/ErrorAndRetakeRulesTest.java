/*
 * Pins two error rules under Robolectric. CameraViewModel turns a RetakeSteps into the list of
 * steps to capture again. A VerificationSession turns an HTTP status and body, or a thrown
 * IOException, into the identifier it puts in errorIdentifier. Both tests rely on the SdkHost rule
 * to reset the SDK's static state first, so no session or controller carries over from another
 * test.
 */
package com.gallaza.gallazaSdk;

import android.app.Application;
import android.os.Looper;

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController;
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.RetakeSteps;
import com.gallaza.gallazaSdk.ViewModelsCoreLogic.CameraViewModel;
import com.gallaza.idenfysdk.core.domain.networkrepo.ErrorsHelper;
import com.gallaza.idenfysdk.core.models.documentTypeData.Step;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import app.session.SessionProvider;
import app.session.VerificationSession;
import okhttp3.MediaType;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules that errors and retakes rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorAndRetakeRulesTest {

    /**
     * Before each test this rule nulls GallazaController's result fields and instance, the
     * SessionProvider session and the agreement repository state. After each test it stops any
     * server it started.
     */
    @Rule
    public SdkHost sdk = new SdkHost();

    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void theStepsToRetakeAreThoseMarkedFalseInFrontBackFaceOrder() throws Exception {
        // Sets the gallaza.api.baseUrl property to the running server before the view model is
        // built; after() stops the server and clears the property.
        sdk.startServer();
        CameraViewModel viewModel = new CameraViewModel(application);

        // The three RetakeSteps values are read as FRONT, BACK and FACE in that order. Only false
        // asks for a retake, and null is treated like true, so (false, null, false) gives [FRONT,
        // FACE] and (true, false, null) gives [BACK].
        assertEquals(Arrays.asList(Step.FRONT, Step.FACE), viewModel.buildRetakeStepList(new RetakeSteps(false, null, false)));
        assertEquals(Collections.singletonList(Step.BACK), viewModel.buildRetakeStepList(new RetakeSteps(true, false, null)));
        // When nothing is marked false the result is an empty list, not null.
        assertEquals(Collections.emptyList(), viewModel.buildRetakeStepList(new RetakeSteps(true, true, true)));
    }

    /**
     * Nulls errorIdentifier first, so a null read afterwards means this call set nothing rather
     * than showing the previous call's value. The main looper runs before the read so a value
     * delivered through it is in place.
     */
    private static String identifierOf(VerificationSession session, int code, String body) {
        session.errorIdentifier.setValue(null);
        session.handleHttpError(code, ResponseBody.create(MediaType.get("application/json"), body));
        shadowOf(Looper.getMainLooper()).idle();
        return session.errorIdentifier.getValue();
    }

    @Test
    public void httpErrorsBecomeTheirIdentifiersByRange() {
        // SdkHost nulled SessionProvider's static session field, so this returns a session with no
        // state from earlier tests.
        VerificationSession session = SessionProvider.getSession(GallazaController.getInstance(), application);
        String body = "{\"identifier\":\"AUTHORIZATION_FAILED\",\"message\":\"m\"}";

        // The range boundaries: 299 sets no identifier, while 300 and 499 take
        // AUTHORIZATION_FAILED from the JSON body. A 400 whose body is not JSON gives
        // MALFORMED_JSON_IDENTIFIER, and 500 ignores the body and gives
        // GALLAZA_SERVER_ERROR_IDENTIFIER.
        assertNull(identifierOf(session, 299, body));
        assertEquals("AUTHORIZATION_FAILED", identifierOf(session, 300, body));
        assertEquals("AUTHORIZATION_FAILED", identifierOf(session, 499, body));
        assertEquals(ErrorsHelper.MALFORMED_JSON_IDENTIFIER, identifierOf(session, 400, "<html>"));
        assertEquals(ErrorsHelper.GALLAZA_SERVER_ERROR_IDENTIFIER, identifierOf(session, 500, body));

        // A failure with no HTTP response at all, here an IOException, is reported with the same
        // identifier as an unreadable body.
        session.handleError(new IOException("network down"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ErrorsHelper.MALFORMED_JSON_IDENTIFIER, session.errorIdentifier.getValue());
    }
}
