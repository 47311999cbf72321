/*
 * Checks the capture's building blocks directly, without driving the screens. It covers
 * DocumentTypeClass's step walk and photo types, VerificationSession's upload completion and
 * auto-scan rule, FrameBitmaps.cropPhoto's turning and cropping, and BitmapFrameProcessor's
 * one-frame-per-request hand-off. Each test builds the object, feeds it inputs and asserts the
 * outcome, idling the main looper where results arrive on it.
 */
package com.gallaza.gallazaSdk;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController;
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeClass;
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeEnum;
import com.gallaza.idenfysdk.core.models.documentTypeData.Step;
import com.gallaza.idenfysdk.core.models.documentTypeData.UploadDocumentPhotoType;
import com.gallaza.idenfysdk.core.networking.models.requestBodies.StreamPost;
import com.gallaza.idenfysdk.core.networking.models.responseBodies.PartnerInfo;
import com.gallaza.idenfysdk.core.ui.uihelpers.CameraViewSize;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.camera.frame.BitmapFrameProcessor;
import app.camera.frame.FrameBitmaps;
import app.session.SessionProvider;
import app.session.VerificationSession;
import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.preview.Frame;
import io.fotoapparat.result.BitmapPhoto;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.TestObserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the capture rests on: the steps of a document type, the completion of the uploads, the
 * turning and cropping of a frame, and one picture per request.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureRulesTest {

    @Rule
    public SdkHost sdk = new SdkHost();

    @Test
    public void aDocumentTypeWalksItsStepsToTheFaceAndTheLast() {
        // Three steps: at position 0 the photo is the ID card front and the face camera is not
        // due. Each increaseCurrentStep moves one on, and at position 2, the last, both the face
        // camera and the results are due.
        DocumentTypeClass idCard = new DocumentTypeClass(DocumentTypeEnum.ID_CARD, Arrays.asList(Step.FRONT, Step.BACK, Step.FACE));
        assertEquals(UploadDocumentPhotoType.ID_CARD_FRONT, idCard.getUploadDocumentTypeEnum());
        assertFalse(idCard.getIsReadyToOpenFaceCamera());
        idCard.increaseCurrentStep();
        assertEquals(UploadDocumentPhotoType.ID_CARD_BACK, idCard.getUploadDocumentTypeEnum());
        assertFalse(idCard.getIsReadyToOpenResults());
        idCard.increaseCurrentStep();
        assertEquals(2, idCard.getCurrentStepPosition());
        assertEquals(UploadDocumentPhotoType.FACE_PHOTO, idCard.getUploadDocumentTypeEnum());
        assertTrue(idCard.getIsReadyToOpenFaceCamera());
        assertTrue(idCard.getIsReadyToOpenResults());

        // A retake list of just BACK restarts at position 0 on BACK. Being the last of one step,
        // it is ready for results at once, and the original three-step list is kept.
        idCard.setupValuesForCurrentStep(Collections.singletonList(Step.BACK));
        assertEquals(0, idCard.getCurrentStepPosition());
        assertEquals(Step.BACK, idCard.getCurrentStep());
        assertTrue(idCard.getIsReadyToOpenResults());
        assertEquals(Arrays.asList(Step.FRONT, Step.BACK, Step.FACE), idCard.getOriginalStepList());
    }

    @Test
    public void eachDocumentTypeNamesItsSidesPhotos() {
        // The passport has its own type, while the driver licence and residence permit use
        // OTHER_FRONT and OTHER_BACK by side.
        assertEquals(UploadDocumentPhotoType.PASSPORT, new DocumentTypeClass(DocumentTypeEnum.PASSPORT, Collections.singletonList(Step.FRONT)).getUploadDocumentTypeEnum());
        assertEquals(UploadDocumentPhotoType.OTHER_FRONT, new DocumentTypeClass(DocumentTypeEnum.DRIVER_LICENSE, Collections.singletonList(Step.FRONT)).getUploadDocumentTypeEnum());
        assertEquals(UploadDocumentPhotoType.OTHER_BACK, new DocumentTypeClass(DocumentTypeEnum.RESIDENCE_PERMIT, Collections.singletonList(Step.BACK)).getUploadDocumentTypeEnum());
    }

    @Test
    public void theUploadsCompleteOnceEveryRequiredStepIsIn() {
        // The test readies the session in this order, then starts it with FRONT and BACK required.
        VerificationSession session = SessionProvider.getSession(GallazaController.getInstance(), RuntimeEnvironment.getApplication());
        session.initReadySubjects();
        session.setPartnerInfo(new PartnerInfo("LT", false, false, null));
        session.initDocumentSubject();
        session.notifyDocumentSelected();
        session.startVerification(new CompositeDisposable(), Arrays.asList(Step.FRONT, Step.BACK), new CompositeDisposable());
        TestObserver<Boolean> completion = session.observeCompletion().test();

        // Two FRONT uploads still leave BACK missing, so nothing completes; a repeated step does
        // not count twice.
        session.postStream.onNext(new StreamPost("t", "", "FRONT"));
        session.postStream.onNext(new StreamPost("t", "", "FRONT"));
        // Idling the main looper runs the work queued on it before the assert.
        shadowOf(Looper.getMainLooper()).idle();
        completion.assertNoValues();
        session.postStream.onNext(new StreamPost("t", "", "BACK"));
        shadowOf(Looper.getMainLooper()).idle();
        // BACK completes the set, and completion emits exactly once.
        completion.assertValueCount(1);
    }

    @Test
    public void autoScanningIsRequiredWhenThePartnerTurnsItOnForAFront() {
        VerificationSession session = SessionProvider.getSession(GallazaController.getInstance(), RuntimeEnvironment.getApplication());
        // With the third PartnerInfo argument true, a step list holding FRONT needs auto scanning
        // while a face-only list does not. With the argument false, neither does.
        session.setPartnerInfo(new PartnerInfo(null, false, true, null));
        assertTrue(session.isAutoDocScanRequired(Arrays.asList(Step.FRONT, Step.FACE)));
        assertFalse(session.isAutoDocScanRequired(Collections.singletonList(Step.FACE)));
        session.setPartnerInfo(new PartnerInfo(null, false, false, null));
        assertFalse(session.isAutoDocScanRequired(Arrays.asList(Step.FRONT, Step.FACE)));
    }

    @Test
    public void aFrameIsTurnedUprightAndCroppedToTheFrameOrLeftWholeWhenTheFrameFallsOutside() {
        // A 200x100 frame turned 90 degrees is 100x200 upright, twice the 50x100 view, so the
        // 30x30 rect maps to 60x60.
        Bitmap frame = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        CameraViewSize view = new CameraViewSize(50, 100);

        Bitmap cropped = FrameBitmaps.cropPhoto(new BitmapPhoto(frame, 90), view, new RectF(10, 10, 40, 40), UploadDocumentPhotoType.ID_CARD_FRONT);
        assertEquals(60, cropped.getWidth());
        assertEquals(60, cropped.getHeight());

        // The rect's bottom of 120 passes the view's height of 100, so the whole upright frame
        // comes back.
        Bitmap whole = FrameBitmaps.cropPhoto(new BitmapPhoto(frame, 90), view, new RectF(0, 90, 50, 120), UploadDocumentPhotoType.ID_CARD_FRONT);
        assertEquals(100, whole.getWidth());
        assertEquals(200, whole.getHeight());

        // A face photo is not cropped: it comes back whole and upright even with the rect inside
        // the view.
        Bitmap face = FrameBitmaps.cropPhoto(new BitmapPhoto(frame, 270), view, new RectF(0, 10, 50, 40), UploadDocumentPhotoType.FACE_PHOTO);
        assertEquals(100, face.getWidth());
        assertEquals(200, face.getHeight());

        // At rotation 0 the very same bitmap object is returned.
        assertSame(frame, FrameBitmaps.cropPhoto(new BitmapPhoto(frame, 0), view, new RectF(0, 10, 50, 40), UploadDocumentPhotoType.ID_CARD_FRONT));
    }

    @Test
    public void eachRequestGetsTheNextFrameOnce() {
        BitmapFrameProcessor processor = new BitmapFrameProcessor(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        // A 4x4 frame tagged with rotation 90, which the answer must carry.
        Frame frame = new Frame(new Resolution(4, 4), new byte[24], 90);
        List<Integer> answers = new ArrayList<>();

        // A frame before any request goes unanswered and the first frame after it answers once.
        // The next frame finds no request left.
        processor.process(frame);
        processor.requestBitmap((bitmap, rotation, tag) -> answers.add(rotation));
        processor.process(frame);
        processor.process(frame);

        assertEquals(Collections.singletonList(90), answers);
    }
}
