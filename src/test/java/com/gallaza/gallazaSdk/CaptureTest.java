package com.gallaza.gallazaSdk;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.gallaza.gallazaSdk.UI.MainActivity.CameraPreviewActivity;
import com.gallazaSdk.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 4 to 6: the steps of a picked document type, each side and the face taken, shown and uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    @Rule
    public SdkHost sdk = new SdkHost();

    private CameraPreviewActivity activity;

    @Before
    public void startWithTheCameraAllowed() throws Exception {
        AgreementAndPickTest.allowCamera();
        activity = sdk.startForResult(sdk.settings().withIssuingCountry("LT").build()).get();
        SdkHost.pass(300);
    }

    private Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void waitForScreen(String tag) {
        SdkHost.waitUntil(() -> fragment(tag) != null && fragment(tag).isResumed());
    }

    private void tap(String tag, int viewId) {
        waitForScreen(tag);
        fragment(tag).getView().findViewById(viewId).performClick();
    }

    private String text(String tag, int viewId) {
        return ((TextView) fragment(tag).getView().findViewById(viewId)).getText().toString();
    }

    private List<String> photosReceived() {
        List<String> photos = new ArrayList<>();
        for (String line : sdk.server.received()) if (line.startsWith("session/photo")) photos.add(line);
        return photos;
    }

    static final String CAMERA = "DocumentsCameraSessionFragment";
    static final String DOCUMENT_RESULT = "DOCUMENT_PHOTO_RESULT_FRAGMENT";
    static final String FACE_CAMERA = "FACE_CAMERA_SESSION_FRAGMENT";
    static final String FACE_RESULT = "FACE_CAMERA_RESULT_FRAGMENT";

    void takeDocumentSide() {
        tap(CAMERA, R.id.takePictureButton);
        tap(DOCUMENT_RESULT, R.id.nextButton);
        SdkHost.waitUntil(() -> fragment(DOCUMENT_RESULT) == null);
    }

    void takeFace() {
        tap(FACE_CAMERA, R.id.takePictureButton);
        tap(FACE_RESULT, R.id.nextButton);
    }

    void pick(int position) {
        AgreementAndPickTest.tapDocumentType(activity, position);
    }

    @Test
    public void anIdCardIsTakenSideBySideThenTheFaceAndEveryPhotoUploadedInOrder() {
        pick(0);
        waitForScreen(CAMERA);
        assertEquals("Front of your ID card", text(CAMERA, R.id.camera_session_information_text_view));
        takeDocumentSide();
        assertEquals("Back of your ID card", text(CAMERA, R.id.camera_session_information_text_view));
        takeDocumentSide();
        takeFace();

        SdkHost.waitUntil(() -> sdk.received("session/process processing"));
        assertEquals(Arrays.asList("session/photo FRONT", "session/photo BACK", "session/photo FACE"), photosReceived());
        assertTrue(fragment("AuthenticationFragment") != null);
    }

    @Test
    public void aRetakenSideGoesBackToTheCameraForTheSameSide() {
        pick(1);
        tap(CAMERA, R.id.takePictureButton);
        tap(DOCUMENT_RESULT, R.id.recreateButton);
        SdkHost.waitUntil(() -> fragment(DOCUMENT_RESULT) == null);

        assertEquals("Photo page of your passport", text(CAMERA, R.id.camera_session_information_text_view));
        assertTrue(photosReceived().isEmpty());
        takeDocumentSide();
        SdkHost.waitUntil(() -> sdk.received("session/photo FRONT"));
    }

    @Test
    public void theFaceIsTakenWithTheFrontCameraAndCanBeRetaken() {
        pick(1);
        takeDocumentSide();
        tap(FACE_CAMERA, R.id.takePictureButton);
        tap(FACE_RESULT, R.id.recreateButton);
        SdkHost.waitUntil(() -> fragment(FACE_RESULT) == null);
        assertEquals("Your face", text(FACE_CAMERA, R.id.camera_session_information_text_view));

        takeFace();
        SdkHost.waitUntil(() -> sdk.received("session/process processing"));
        assertEquals(Arrays.asList("session/photo FRONT", "session/photo FACE"), photosReceived());
    }
}
