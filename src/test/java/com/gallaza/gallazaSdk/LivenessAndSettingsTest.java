/*
 * Drives full SDK flows through the SdkHost rule to check the face liveness step and the host's
 * display settings. In the liveness tests, the flow ends with the liveness error unless a
 * LivenessCheck is fed to the LivenessesViewModel by hand. The other tests check that pausing the
 * activity during a capture or before the face camera starts is handled, and that the host's
 * locale, typeface and app bar choice reach the screens. The helpers find each screen by fragment
 * tag and wait for it, so steps must follow the order the SDK shows them.
 */
package com.gallaza.gallazaSdk;

import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController;
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaUISettings;
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaErrorResponse;
import com.gallaza.gallazaSdk.ViewModelsCoreLogic.LivenessesViewModel;
import com.gallaza.idenfyliveness.LivenessCheck;
import com.gallaza.idenfysdk.core.domain.networkrepo.ErrorsHelper;
import com.gallazaSdk.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import app.camera.frame.BitmapFrameProcessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 7 (liveness behind its licence check) and job 12 (background, locale, font, action bar).
 */
@RunWith(RobolectricTestRunner.class)
public class LivenessAndSettingsTest {

    @Rule
    public SdkHost sdk = new SdkHost();

    /**
     * Grants the camera permission through AgreementAndPickTest's helper so the capture screens
     * can open.
     */
    @Before
    public void allowCamera() {
        AgreementAndPickTest.allowCamera();
    }

    /**
     * Sets zoomLiveliness before the rule starts the server, so the server is built with it. Picks
     * position 1, which is PASSPORT (FRONT then FACE) in SdkHost's default verification, takes the
     * page and presses the face shutter. It then waits for either the face result screen or the
     * authentication screen, since either may follow with liveness on.
     */
    private void takePassportWithLiveness() throws Exception {
        sdk.verification.zoomLiveliness = true;
        sdk.startForResult(sdk.settings().withIssuingCountry("LT").build());
        SdkHost.pass(300);
        sdk.pick(1);
        sdk.takeDocumentSide();
        sdk.tap(SdkHost.FACE_CAMERA, R.id.takePictureButton);
        SdkHost.waitUntil(() -> sdk.fragment(SdkHost.FACE_RESULT) != null || sdk.fragment(SdkHost.AUTHENTICATION) != null);
    }

    @Test
    public void theLivenessSdkStartIsRefusedAndEndsTheFlowWithTheLivenessError() throws Exception {
        takePassportWithLiveness();

        // With no liveness answer the activity finishes by itself, returning ERROR_CODE and a
        // GallazaErrorResponse in the ON_ERROR extra.
        SdkHost.waitUntil(() -> sdk.activity.isFinishing());
        assertEquals(GallazaController.ERROR_CODE, shadowOf(sdk.activity).getResultCode());
        GallazaErrorResponse error = (GallazaErrorResponse) shadowOf(sdk.activity).getResultIntent().getSerializableExtra("ON_ERROR");
        assertEquals(ErrorsHelper.FACE_LIVENESSS_ERROR_IDENTIFIER, error.getIdentifier());
    }

    @Test
    public void behindTheCheckALivenessResponseUploadsTheCheckWithTheFacePhoto() throws Exception {
        takePassportWithLiveness();

        // Posting a successful Pair holding a LivenessCheck to zoomSessionResponse plays the
        // liveness SDK's answer. The flow must then upload that check and the face photo and ask
        // for processing.
        ViewModelProviders.of(sdk.activity).get(LivenessesViewModel.class).createLivenessHelper()
                .zoomSessionResponse.setValue(new Pair<>(true, new LivenessCheck("face-scan")));

        // Waits for the processing request, then checks that the liveness scan and the face photo
        // are in the server's log as well.
        SdkHost.waitUntil(() -> sdk.received("session/process processing"));
        assertTrue(sdk.received("session/liveness face-scan"));
        assertTrue(sdk.received("session/photo FACE"));
    }

    @Test
    public void goingToTheBackgroundDuringACaptureBringsBackTheDocumentList() throws Exception {
        // Registers ProcessLifecycleOwner, which is otherwise not set up in this test, so the SDK
        // can observe the whole app moving to the background and back.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ActivityController<?> controller = sdk.startForResult(sdk.settings().withIssuingCountry("LT").build());
        SdkHost.pass(300);
        sdk.pick(0);
        sdk.waitForScreen(SdkHost.CAMERA);

        // A one-second pause followed by a resume plays a trip to the background. Afterwards the
        // camera fragment must be gone, and picking PASSPORT must still reach the server as a new
        // document-type request.
        controller.pause();
        SdkHost.pass(1000);
        controller.resume();
        SdkHost.pass(100);

        assertNull(sdk.fragment(SdkHost.CAMERA));
        sdk.pick(1);
        SdkHost.waitUntil(() -> sdk.received("session/document-type PASSPORT"));
    }

    @Test
    public void theFaceCameraPausedBeforeItsDelayedStartStaysOffUntilResumed() throws Exception {
        ActivityController<?> controller = sdk.startForResult(sdk.settings().withIssuingCountry("LT").build());
        SdkHost.pass(300);
        sdk.pick(1);
        sdk.takeDocumentSide();
        sdk.waitForScreen(SdkHost.FACE_CAMERA);

        // Pauses as soon as the face camera screen is up and lets 200 ms of delayed work run. A
        // frame request made through BitmapFrameProcessor must then stay unanswered for 400 ms of
        // real time.
        controller.pause();
        SdkHost.pass(200);
        AtomicBoolean filmed = new AtomicBoolean();
        new BitmapFrameProcessor(sdk.activity).requestBitmap((bitmap, rotation, tag) -> filmed.set(true));
        Thread.sleep(400);
        assertFalse(filmed.get());

        controller.resume();
        // Only after the resume may the camera start and answer the pending frame request.
        SdkHost.waitUntil(filmed::get);
    }

    @Test
    public void theSettingsLocaleFontAndActionBarApplyToTheScreens() throws Exception {
        // The typeface path and the hidden app bar go through GallazaUISettings, while the locale
        // is set on the main settings builder.
        GallazaUISettings ui = new GallazaUISettings.GallazaUIBuilder()
                .withTypefacePath("fonts/host-font.ttf")
                .withAppBarLayoutEnabled(false)
                .build();
        sdk.startForResult(sdk.settings().withCustomSelectedLocale("lt").withUISettings(ui).build());
        ListView countries = sdk.activity.findViewById(R.id.countriesListView);
        // The list view is looked up once, so the loop waits for it to receive its adapter,
        // meaning the countries have loaded.
        SdkHost.waitUntil(() -> countries != null && countries.getAdapter() != null);

        // With locale lt the first country shows as Lietuva, and the JVM default locale has been
        // switched as well.
        assertEquals("Lietuva", countries.getItemAtPosition(0).toString());
        assertEquals(new Locale("lt"), Locale.getDefault());
        assertEquals(View.GONE, sdk.activity.findViewById(R.id.app_bar_layout).getVisibility());
        Typeface font = ((TextView) sdk.activity.findViewById(R.id.toolbar_title)).getTypeface();
        // Robolectric's Typeface shadow keeps the asset path it was loaded from as the family
        // name, which proves the toolbar title uses the host's font.
        assertEquals("fonts/host-font.ttf", shadowOf(font).getFontDescription().getFamilyName());
    }
}
