/*
 * Runs a front-camera preview session for taking a face photo and reports the captured picture
 * back through an activity-scoped CameraViewModel. The camera is built in onStart, started 100 ms
 * after onResume and stopped in onPause, while onDestroyView drops view references and any pending
 * start. LiveData observers registered in onActivityCreated turn view-model values into the
 * shutter button's visibility and enabled state, the result image's visibility and the title
 * texts. A shutter click clears the upload and retake flags and asks photoCapturer for a bitmap.
 * onPhotoCaptured then crops that frame on the UI thread, wraps it in a DocumentPhotoResult and
 * publishes it with the liveness flag set to true.
 */
package app.face.camera;

import app.camera.frame.BitmapFrameProcessor;
import app.camera.frame.FrameBitmaps;
import app.face.result.DocumentPhotoResult;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.AppCompatImageButton;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController;
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings;
import com.gallaza.gallazaSdk.UI.MainActivity.CameraPreviewActivity;
import com.gallaza.gallazaSdk.ViewModelsCoreLogic.CameraViewModel;
import com.gallaza.gallazaSdk.ViewModelsCoreLogic.LivenessesViewModel;
import com.gallaza.idenfysdk.core.extensions.livedataextensions.ViewLifecycleFragment;
import com.gallaza.idenfysdk.core.logging.LoggingHelper;
import com.gallaza.idenfysdk.core.models.documentTypeData.UploadDocumentPhotoType;
import com.gallaza.idenfysdk.core.ui.uihelpers.CameraViewSize;
import com.gallazaSdk.R;

import io.fotoapparat.Fotoapparat;
import io.fotoapparat.configuration.CameraConfiguration;
import io.fotoapparat.error.CameraErrorListener;
import io.fotoapparat.exception.camera.CameraException;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.preview.FrameProcessor;
import io.fotoapparat.result.BitmapPhoto;
import io.fotoapparat.selector.AntiBandingModeSelectorsKt;
import io.fotoapparat.selector.FocusModeSelectorsKt;
import io.fotoapparat.selector.LensPositionSelectorsKt;
import io.fotoapparat.selector.PreviewFpsRangeSelectorsKt;
import io.fotoapparat.selector.ResolutionSelectorsKt;
import io.fotoapparat.selector.SelectorsKt;
import io.fotoapparat.selector.SensorSensitivitySelectorsKt;
import io.fotoapparat.view.CameraView;

import java.util.Objects;

/**
 * Its LiveData observers use getViewLifecycleOwner, so they stop delivering once the view is
 * destroyed; the host activity must be a CameraPreviewActivity, because onDestroyView casts to it.
 */
public class FaceCameraSessionFragment extends ViewLifecycleFragment {

    /**
     * Built in startCamera from onStart, started by the delayed runnable from onResume, stopped in
     * onPause and set to null in onDestroyView; it stays null when startCamera returns early.
     */
    public Fotoapparat camera;
    CameraView cameraView;
    CameraViewModel cameraViewModel;
    LivenessesViewModel livenessesViewModel;
    ConstraintLayout showImageLayout;
    TextView sessionInfoTextView;
    ImageView backImage;
    TextView backTextView;
    ConstraintLayout previewHolder;
    View topShoulderView, faceShoulderOverlay, bottomShoulderView;
    ConstraintLayout resultsBackground;
    private AppCompatImageButton takePictureButton;
    private View rootView;

    private CameraConfiguration cameraConfiguration;
    /**
     * Created in onCreate only when an activity is present; capturePhoto requests bitmaps from
     * this instance, not from the processor given to the camera in startCamera.
     */
    private BitmapFrameProcessor photoCapturer;
    /**
     * Bound to the looper of the thread that constructs the fragment; it only carries the delayed
     * camera start, so clearing all its callbacks in onPause and onDestroyView cancels a start
     * that has not run yet.
     */
    private Handler handler = new Handler();
    private ImageView resultImageView;
    private TextView documentOverlayTitle;

    /**
     * Last non-null type delivered by the photo-type LiveData; it is null until the first emission
     * and is copied into each DocumentPhotoResult.
     */
    UploadDocumentPhotoType documentType;
    private long defaultDelayMs = 50;
    /**
     * Passed unchanged into DocumentPhotoResult, together with sensorRotation and mirrorFlag, when
     * a photo is captured.
     */
    private int photoWidth;
    private int photoHeight;
    private int sensorRotation;
    private int mirrorFlag;
    private int cropBottom;
    private int cropTop;
    private int cropRight;
    private int cropLeft;

    /**
     * firstAvailable takes the first listed mode the device supports, so a camera without auto
     * anti-banding but with 60 Hz gets hz60, and one with only fixed focus gets fixed. The result
     * is kept in cameraConfiguration.
     */
    private void buildCameraConfiguration(FrameProcessor frameProcessor) {
        cameraConfiguration = CameraConfiguration.builder()
                .previewFpsRange(PreviewFpsRangeSelectorsKt.highestFps())
                .sensorSensitivity(SensorSensitivitySelectorsKt.highestSensorSensitivity())
                .frameProcessor(frameProcessor)
                .antiBandingMode(SelectorsKt.firstAvailable(AntiBandingModeSelectorsKt.auto(), AntiBandingModeSelectorsKt.hz60(), AntiBandingModeSelectorsKt.hz50(), AntiBandingModeSelectorsKt.none()))
                .focusMode(SelectorsKt.firstAvailable(FocusModeSelectorsKt.continuousFocusPicture(), FocusModeSelectorsKt.continuousFocusVideo(), FocusModeSelectorsKt.autoFocus(), FocusModeSelectorsKt.fixed()))
                .build();
    }

    /**
     * onCreateView calls this right after inflation, so every later method that touches these
     * views runs after the lookup; an id absent from the layout leaves its field null.
     */
    private void bindViews(View rootView) {
        cameraView = rootView.findViewById(R.id.cameraView);
        showImageLayout = rootView.findViewById(R.id.showImageLayout);
        sessionInfoTextView = rootView.findViewById(R.id.camera_session_information_text_view);
        takePictureButton = rootView.findViewById(R.id.takePictureButton);
        backImage = rootView.findViewById(R.id.backImage);
        backTextView = rootView.findViewById(R.id.back_text_view);
        resultsBackground = rootView.findViewById(R.id.results_background);
        resultImageView = rootView.findViewById(R.id.imageView);
        documentOverlayTitle = rootView.findViewById(R.id.document_overlay_title);
    }

    /**
     * Null emissions are ignored, so the stored type keeps its last value. The field is updated
     * first, then the main title, the image margins and the overlay title are refreshed in that
     * order.
     */
    private void observeDocumentType() {
        cameraViewModel.getPhotoType().observe(getViewLifecycleOwner(), new Observer<UploadDocumentPhotoType>() {
            @Override
            public void onChanged(@Nullable UploadDocumentPhotoType documentType) {
                if (documentType != null) {
                    FaceCameraSessionFragment.this.documentType = documentType;
                    showDocumentTitle(documentType);
                    onDocumentTypeChanged(documentType);
                    setOverlayTitle(documentType);
                }
            }
        });
    }

    /**
     * Returns quietly when the layout has no overlay title. Back sides get the back text, front
     * sides and passports the front text, and any other type, such as FACE_PHOTO, leaves the
     * current text unchanged.
     */
    private void setOverlayTitle(UploadDocumentPhotoType documentType) {
        if (documentOverlayTitle == null) {
            return;
        }
        switch (documentType) {
            case ID_CARD_BACK:
            case OTHER_BACK:
                documentOverlayTitle.setText(getResources().getString(R.string.back_document_element_text));
                break;
            case ID_CARD_FRONT:
            case PASSPORT:
            case OTHER_FRONT:
                documentOverlayTitle.setText(getResources().getString(R.string.front_document_element_text));
                break;
        }
    }

    /**
     * OTHER_FRONT and OTHER_BACK get a three-part coloured title whose middle part names the side,
     * then return early; every other type gets the plain label from getDocumentLabel, which is an
     * empty string for types it does not list.
     */
    private void showDocumentTitle(UploadDocumentPhotoType documentType) {
        sessionInfoTextView.setVisibility(View.VISIBLE);
        if (sessionInfoTextView != null) {
            if (documentType == UploadDocumentPhotoType.OTHER_BACK || documentType == UploadDocumentPhotoType.OTHER_FRONT) {
                if (documentType == UploadDocumentPhotoType.OTHER_BACK) {
                    sessionInfoTextView.setText(buildTitleText(getResources().getString(R.string.document_tutorial_title_default_part_1_back)));
                }
                if (documentType == UploadDocumentPhotoType.OTHER_FRONT) {
                    sessionInfoTextView.setText(buildTitleText(getResources().getString(R.string.document_tutorial_title_default_part_1_front)));
                }
                return;
            }
            sessionInfoTextView.setText(getDocumentLabel(documentType));
        }
    }

    /**
     * Two independent values: documentScanned shows or hides the shutter button and uploadEnabled
     * shows or hides the result image. INVISIBLE rather than GONE keeps their layout space, so
     * constrained siblings do not move; null values are ignored.
     */
    private void observeButtonVisibility() {
        cameraViewModel.getDocumentScanned().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            @SuppressLint("RestrictedApi")
            public void onChanged(@Nullable Boolean visible) {
                if (visible != null) {
                    takePictureButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });

        cameraViewModel.getUploadEnabled().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean visible) {
                if (visible != null) {
                    resultImageView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });
    }

    /**
     * The shutter click itself calls setRetakeRequired(false), and this observer enables the
     * button only when a true value arrives, as requested from onViewCreated and
     * onActivityCreated.
     */
    private void observeCaptureEnabled() {
        cameraViewModel.getRetakeRequired().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean enabled) {
                if (enabled != null) {
                    takePictureButton.setEnabled(enabled);
                }
            }
        });
    }

    /**
     * Sets all four margins from the parent's current size: a parent laid out at 1080 by 1920
     * gives left and right margins of 1080 and top and bottom margins of 1920. Before the parent
     * is measured both sizes are 0, so every margin becomes 0. The image's parent must be a
     * ConstraintLayout or the casts throw ClassCastException.
     */
    private void adjustImageMargins(UploadDocumentPhotoType documentType) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) resultImageView.getLayoutParams();
        ConstraintLayout parentLayout = (ConstraintLayout) resultImageView.getParent();
        int widthXMargin = parentLayout.getWidth();
        int heightYMargin = parentLayout.getHeight();
        layoutParams.setMargins(widthXMargin, heightYMargin, widthXMargin, heightYMargin);
        resultImageView.setLayoutParams(layoutParams);
    }

    /**
     * The upload and retake flags are cleared before capture is requested; capture runs only while
     * attached to an activity, which onPhotoCaptured also needs to post its work to the UI thread.
     */
    private void setTakePictureListener() {
        takePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraViewModel.setUploadInProgress(false);
                cameraViewModel.setUploadPending(false);
                cameraViewModel.setRetakeRequired(false);
                if (getActivity() != null) {
                    capturePhoto();
                }
            }
        });
    }


    /**
     * Joins three spans: the part_0 and part_2 strings coloured gallazaBlack around the given text
     * coloured gallazaWhite, padded with one space on each side, so "front" becomes " front ".
     * Without an activity the colours cannot be resolved, so an empty builder is returned.
     */
    private SpannableStringBuilder buildTitleText(String imageType) {
        SpannableStringBuilder titleBuilder = new SpannableStringBuilder();

        if (getActivity() == null) {
            titleBuilder.append("");

            return titleBuilder;
        }

        ForegroundColorSpan grayColor = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.gallazaBlack));
        SpannableString placeBelowDocumentText = createColoredSpan(grayColor, getResources().getString(R.string.document_tutorial_title_default_part_0));
        titleBuilder.append(placeBelowDocumentText);

        ForegroundColorSpan whiteColor = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.gallazaWhite));
        SpannableString documentTypeText = createColoredSpan(whiteColor, " " + imageType + " ");
        titleBuilder.append(documentTypeText);

        ForegroundColorSpan textGray = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.gallazaBlack));
        SpannableString remainingText = createColoredSpan(textGray, getResources().getString(R.string.document_tutorial_title_default_part_2));
        titleBuilder.append(remainingText);

        return titleBuilder;
    }

    /**
     * The span covers the whole string; SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at
     * either edge from taking the colour. Each part gets its own span object, because one span
     * instance holds only one range within a given text.
     */
    private SpannableString createColoredSpan(ForegroundColorSpan colorSpan, String text) {
        SpannableString documentTypeText = new SpannableString(text);
        documentTypeText.setSpan(colorSpan, 0, documentTypeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return documentTypeText;
    }

    /**
     * Skips without an activity since the colours are resolved through it. Below API 22 the
     * drawable is mutated before the colour filter so the filter stays on this instance instead of
     * drawables sharing its constant state.
     */
    private void applyThemeColors() {
        if (getActivity() == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            DrawableCompat.setTint(backImage.getDrawable(), ContextCompat.getColor(getActivity(), R.color.gallazaFaceSessionCameraBackArrowColor));
        } else {
            backImage.getDrawable().mutate().setColorFilter(ContextCompat.getColor(getActivity(), R.color.gallazaFaceSessionCameraBackArrowColor), PorterDuff.Mode.SRC_IN);
        }
        backTextView.setTextColor(getResources().getColor(R.color.gallazaFaceSessionBackTextViewColor));
        sessionInfoTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.gallazaFaceCameraSessionInformationTextViewColor));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Enabled before the layout is inflated so vector drawables referenced from resources load
        // through AppCompat on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);

        if (getActivity() != null) {
            photoCapturer = new BitmapFrameProcessor(requireActivity());
            buildCameraConfiguration(photoCapturer);
        }
        // Both view models come from the activity's provider, so the fragment shares the same
        // instances with anything else in that activity; requireNonNull throws
        // NullPointerException here if the fragment is not attached.
        livenessesViewModel = ViewModelProviders.of(getActivity()).get(LivenessesViewModel.class);
        cameraViewModel = ViewModelProviders.of(Objects.requireNonNull(getActivity())).get(CameraViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.gallaza_face_camera_preview_session_fragment, container, false);
        previewHolder = rootView.findViewById(R.id.previewHolder);

        bindViews(rootView);
        topShoulderView = rootView.findViewById(R.id.top_iv_shoulder);
        faceShoulderOverlay = rootView.findViewById(R.id.face_shoulder_overlay);
        bottomShoulderView = rootView.findViewById(R.id.bottom_iv_shoulder);
        return rootView;
    }

    /**
     * Maps the four listed types to their strings; any other type yields an empty string, and a
     * null type throws NullPointerException from the enum switch.
     */
    public String getDocumentLabel(UploadDocumentPhotoType documentType) {
        String documentTypeString = "";
        switch (documentType) {
            case ID_CARD_FRONT:
                documentTypeString = getResources().getString(R.string.document_type_id_card_front);
                break;
            case ID_CARD_BACK:
                documentTypeString = getResources().getString(R.string.document_type_id_card_back);
                break;
            case PASSPORT:
                documentTypeString = getResources().getString(R.string.document_type_text);
                break;
            case FACE_PHOTO:
                documentTypeString = getResources().getString(R.string.document_face_photo);
                break;
        }

        return documentTypeString;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Requests a true retake value as soon as the view exists; onActivityCreated requests it
        // again after the capture observer is registered.
        cameraViewModel.setRetakeRequired(true);
        applyThemeColors();
        topShoulderView.setVisibility(View.VISIBLE);
        faceShoulderOverlay.setVisibility(View.VISIBLE);
        bottomShoulderView.setVisibility(View.VISIBLE);
    }

    /**
     * Reached from the photo-type observer on every non-null type; it only recalculates the result
     * image margins.
     */
    public void onDocumentTypeChanged(@Nullable UploadDocumentPhotoType documentType) {
        adjustImageMargins(documentType);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Runs after onViewCreated, so the bound views are available. Listeners and fonts are set
     * first, then the observers are registered, and the retake flag is set to true last, after
     * observeCaptureEnabled.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTakePictureListener();

        // Fonts are applied only when the controller has settings; applyTypeface then decides
        // which typeface is used.
        if (GallazaController.getInstance().getSettings() != null) {
            GallazaSettings settings = GallazaController.getInstance().getSettings();
            applyTypeface(settings.getCustomRegularFont(), settings.getCustomBoldTypeFace());
        }

        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        observeButtonVisibility();

        observeCaptureEnabled();

        observeDocumentType();

        cameraViewModel.setRetakeRequired(true);
    }

    /**
     * Does nothing when no camera was built. The callback wraps the bitmap and its rotation in a
     * BitmapPhoto and ignores the tag; onPhotoCaptured posts to the UI thread itself, so the
     * callback's thread does not matter.
     */
    public void capturePhoto() {
        if (camera != null) {
            BitmapFrameProcessor.BitmapCallback callback = new BitmapFrameProcessor.BitmapCallback() {
                @Override
                public void onBitmap(Bitmap bitmap, int rotationDegrees, String tag) {
                    BitmapPhoto photo = new BitmapPhoto(bitmap, rotationDegrees);
                    onPhotoCaptured(photo);
                }
            };
            photoCapturer.requestBitmap(callback);
        }
    }

    /**
     * Reads the laid-out size of cameraView; callers must check that cameraView is not null,
     * because onDestroyView sets it to null.
     */
    public CameraViewSize getPreviewSize() {
        return new CameraViewSize(cameraView.getWidth(), cameraView.getHeight());
    }

    /**
     * The activity is checked before posting and again inside the runnable, because the fragment
     * can be detached or its view destroyed in between. Both branches publish the result and set
     * the liveness flag; the retry branch first stores the cropped bitmap on the view model.
     */
    public void onPhotoCaptured(@NonNull final BitmapPhoto photo) {

        if (getActivity() == null) return;
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || cameraView == null) return;
                // Crop the captured frame to the visible preview area
                Bitmap bitmap = FrameBitmaps.cropPhoto(photo, getPreviewSize(), new RectF(cropLeft, cropTop, cropRight, cropBottom), UploadDocumentPhotoType.FACE_PHOTO);
                // Combines the cropped bitmap with the view model's current step, the last
                // observed documentType, which is null if none arrived, and the rotation, size and
                // mirror fields.
                DocumentPhotoResult documentPhotoResult = new DocumentPhotoResult(bitmap, cameraViewModel.getCurrentStep(), documentType, sensorRotation, photoWidth, photoHeight, mirrorFlag);

                if (cameraViewModel.isRetry){
                    storeBitmap(bitmap);
                    cameraViewModel.setPhotoResult(documentPhotoResult);
                    cameraViewModel.setLivenessCheckPassed(true);
                } else{
                    cameraViewModel.setPhotoResult(documentPhotoResult);
                    cameraViewModel.setLivenessCheckPassed(true);
                }
            }
        });
    }

    /**
     * Overwrites any bitmap already held in the view model's photo field.
     */
    void storeBitmap(Bitmap bitmap){
        cameraViewModel.photo = bitmap;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoggingHelper.FrgamentsInfo("onDestriyFaceCameraSessionFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopped in onPause to balance the delayed start in onResume, which is dropped if still
        // pending.
        handler.removeCallbacksAndMessages(null);
        // Stops the instance built in onStart; a pause followed by a resume without onStop starts
        // the same instance again, while a stop and start builds a new one first.
        camera.stop();
    }

    @Override
    public void onStop() {
        super.onStop();
        LoggingHelper.onStop(FaceCameraSessionFragment.class.getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Builds a new camera on each start, replacing the previous reference; starting the
        // preview is left to onResume.
        startCamera();
        LoggingHelper.FrgamentsInfo("onStartFaceCameraSessionFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The 100 ms delayed start checks camera for null because startCamera may have returned
        // early or onDestroyView may have cleared the reference.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (camera != null) {
                    camera.start();
                }
            }
        }, 100);
    }


    @Override
    public void onDestroyView() {
        LoggingHelper.onDestroyView(FaceCameraSessionFragment.class.getSimpleName());
        super.onDestroyView();
        // The fragment can outlive its view, so these references are cleared; clearing camera also
        // makes any later delayed start skip.
        cameraView = null;
        camera = null;
        backTextView = null;
        showImageLayout = null;
        sessionInfoTextView = null;
        takePictureButton = null;
        ((CameraPreviewActivity) getActivity()).setSupportActionBar(null);
        // Drops a delayed start that has not yet run.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns without building when not added or without an activity, leaving camera unchanged.
     * Preview and photo use the highest resolution, the front lens and CenterCrop, which fills the
     * view and crops the overflow; focus uses the same fallback order as buildCameraConfiguration.
     * A camera error only turns off the steps-loading flag.
     */
    public void startCamera() {

        FragmentActivity fragmentActivity = getActivity();
        if (!isAdded() || fragmentActivity == null) {
            return;
        }

        camera = Fotoapparat
                .with(getActivity())
                .into(cameraView)
                .previewScaleType(ScaleType.CenterCrop)
                .previewResolution(ResolutionSelectorsKt.highestResolution())
                .lensPosition(LensPositionSelectorsKt.front())
                .focusMode(SelectorsKt.firstAvailable(
                        FocusModeSelectorsKt.continuousFocusPicture(),
                        FocusModeSelectorsKt.continuousFocusVideo(),
                        FocusModeSelectorsKt.autoFocus(),
                        FocusModeSelectorsKt.fixed()
                ))
                .photoResolution(ResolutionSelectorsKt.highestResolution())
                .frameProcessor(new BitmapFrameProcessor(getActivity()))
                .cameraErrorCallback(new CameraErrorListener() {
                    @Override
                    public void onError(@NonNull CameraException e) {
                        cameraViewModel.setStepsLoading(false);
                    }
                })
                .build();
    }

    /**
     * Both the back text and the back arrow route here, delegating to the host activity's back
     * handling.
     */
    public void goBack() {
        getActivity().onBackPressed();
    }

    /**
     * Only the bold typeface is used, for both the back text and the session text; the regular one
     * is ignored, and a null bold typeface leaves the fonts as they were.
     */
    public void applyTypeface(Typeface regularTypeface, Typeface boldTypeface) {
        if (boldTypeface == null) return;
        backTextView.setTypeface(boldTypeface);
        sessionInfoTextView.setTypeface(boldTypeface);
    }
}
