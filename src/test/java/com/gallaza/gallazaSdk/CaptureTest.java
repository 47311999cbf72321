/*
 * Runs the capture screens end to end through the test host, with the camera granted and issuing
 * country LT set before each test, so picking starts at once. Each test walks an ID card or
 * passport through its sides and face and checks the instruction text on the camera screens. It
 * retakes where asked, then checks which photos the host received and in what order.
 */
package com.gallaza.gallazaSdk;


import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.gallazaSdk.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 4 to 6: the steps of a picked document type, each side and the face taken, shown and uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    @Rule
    public SdkHost sdk = new SdkHost();

    @Before
    public void startWithTheCameraAllowed() throws Exception {
        AgreementAndPickTest.allowCamera();
        sdk.startForResult(sdk.settings().withIssuingCountry("LT").build());
        SdkHost.pass(300);
    }

    /**
     * A retake frees the picture, so the result screen, still shown until it is removed, must no
     * longer draw it.
     */
    private void assertTheResultNoLongerShowsAFreedPicture(String tag, int imageId) {
        // A recycled bitmap must not stay on the image view; any other drawable, or none, passes.
        Drawable shown = ((ImageView) sdk.fragment(tag).getView().findViewById(imageId)).getDrawable();
        assertFalse(shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().isRecycled());
    }

    @Test
    public void anIdCardIsTakenSideBySideThenTheFaceAndEveryPhotoUploadedInOrder() {
        // Pick 0 is the ID card: front, back, then face, after which processing is asked for and
        // the result screen appears.
        sdk.pick(0);
        sdk.waitForScreen(SdkHost.CAMERA);
        assertEquals("Front of your ID card", sdk.text(SdkHost.CAMERA, R.id.camera_session_information_text_view));
        sdk.takeDocumentSide();
        assertEquals("Back of your ID card", sdk.text(SdkHost.CAMERA, R.id.camera_session_information_text_view));
        sdk.takeDocumentSide();
        sdk.takeFace();

        SdkHost.waitUntil(() -> sdk.received("session/process processing"));
        // Uploads arrive in step order.
        assertEquals(Arrays.asList("session/photo FRONT", "session/photo BACK", "session/photo FACE"), sdk.photosReceived());
        assertTrue(sdk.fragment(SdkHost.AUTHENTICATION) != null);
    }

    @Test
    public void aRetakenSideGoesBackToTheCameraForTheSameSide() {
        sdk.pick(1);
        // The passport's one side is taken, then rejected on its result screen.
        sdk.tap(SdkHost.CAMERA, R.id.takePictureButton);
        sdk.tap(SdkHost.DOCUMENT_RESULT, R.id.recreateButton);
        assertTheResultNoLongerShowsAFreedPicture(SdkHost.DOCUMENT_RESULT, R.id.imageViewResult);
        SdkHost.waitUntil(() -> sdk.fragment(SdkHost.DOCUMENT_RESULT) == null);

        assertEquals("Photo page of your passport", sdk.text(SdkHost.CAMERA, R.id.camera_session_information_text_view));
        // The rejected picture was never uploaded; only the accepted retake is sent, as FRONT.
        assertTrue(sdk.photosReceived().isEmpty());
        sdk.takeDocumentSide();
        SdkHost.waitUntil(() -> sdk.received("session/photo FRONT"));
    }

    @Test
    public void theFaceIsTakenWithTheFrontCameraAndCanBeRetaken() {
        sdk.pick(1);
        sdk.takeDocumentSide();
        // After the passport side the face camera opens, and its picture is taken and then
        // rejected.
        sdk.tap(SdkHost.FACE_CAMERA, R.id.takePictureButton);
        sdk.tap(SdkHost.FACE_RESULT, R.id.recreateButton);
        assertTheResultNoLongerShowsAFreedPicture(SdkHost.FACE_RESULT, R.id.imageViewFullScreenResult);
        SdkHost.waitUntil(() -> sdk.fragment(SdkHost.FACE_RESULT) == null);
        assertEquals("Your face", sdk.text(SdkHost.FACE_CAMERA, R.id.camera_session_information_text_view));

        sdk.takeFace();
        SdkHost.waitUntil(() -> sdk.received("session/process processing"));
        // The passport sends just FRONT and FACE, with no BACK.
        assertEquals(Arrays.asList("session/photo FRONT", "session/photo FACE"), sdk.photosReceived());
    }
}
