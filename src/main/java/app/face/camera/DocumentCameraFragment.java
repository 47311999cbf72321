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
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController;
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings;
import com.gallaza.gallazaSdk.UI.MainActivity.CameraPreviewActivity;
import com.gallaza.gallazaSdk.ViewModelsCoreLogic.CameraViewModel;
import com.gallaza.gallazaSdk.ViewModelsCoreLogic.LivenessesViewModel;
import com.gallaza.gallazaSdk.helpers.DocumentTypeTextHelper;
import com.gallaza.idenfysdk.core.extensions.livedataextensions.ViewLifecycleFragment;
import com.gallaza.idenfysdk.core.logging.LoggingHelper;
import com.gallaza.idenfysdk.core.models.documentTypeData.UploadDocumentPhotoType;
import com.gallaza.idenfysdk.core.ui.customviews.CustomViewHolder;
import com.gallaza.idenfysdk.core.ui.uihelpers.CameraDisplayHelpers;
import com.gallaza.idenfysdk.core.ui.uihelpers.CameraViewSize;
import com.gallaza.idenfysdk.core.utils.ui.DpToPixelConverter;
import com.gallazaSdk.R;

import io.fotoapparat.Fotoapparat;
import io.fotoapparat.configuration.CameraConfiguration;
import io.fotoapparat.configuration.UpdateConfiguration;
import io.fotoapparat.error.CameraErrorListener;
import io.fotoapparat.exception.camera.CameraException;
import io.fotoapparat.parameter.FocusMode;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.parameter.camera.CameraParameters;
import io.fotoapparat.preview.FrameProcessor;
import io.fotoapparat.result.BitmapPhoto;
import io.fotoapparat.result.WhenDoneListener;
import io.fotoapparat.selector.AntiBandingModeSelectorsKt;
import io.fotoapparat.selector.FocusModeSelectorsKt;
import io.fotoapparat.selector.LensPositionSelectorsKt;
import io.fotoapparat.selector.PreviewFpsRangeSelectorsKt;
import io.fotoapparat.selector.ResolutionSelectorsKt;
import io.fotoapparat.selector.SelectorsKt;
import io.fotoapparat.selector.SensorSensitivitySelectorsKt;
import io.fotoapparat.view.CameraView;
import io.fotoapparat.view.FocusView;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fragment that shows the document camera preview and captures a cropped photo of the document.
 */
public class DocumentCameraFragment extends ViewLifecycleFragment {

    /**
     * Outset in dp between the overlay image and the drawn frame on each side.
     */
    private final int marginDp = 5;
    private BackListener listener;
    private AppCompatImageButton takePictureButton;
    private View rootView;

    private View customFocusView;

    public Fotoapparat fotoapparat;

    ConstraintLayout showImageLayout;
    TextView sessionInfoText;
    ImageView backImage;
    TextView backText;

    ConstraintLayout resultsLayout;

    @Nullable
    CameraView cameraView;

    ConstraintLayout previewHolder;

    private ImageView overlayImage;
    private TextView overlayTitle;

    private BitmapFrameProcessor photoHelper;

    //outline rectangle drawn around the document
    private int rectLeft;
    private int rectTop;
    private int rectRight;
    private int rectBottom;
    private int cropBottom;
    private int cropTop;
    private int cropLeft;
    private int cropRight;

    private Handler callbackHandler = new Handler();
    private Handler tutorialHandler = new Handler();
    private Handler layoutHandler = new Handler();
    private Handler pendingHandler = new Handler();

    //camera configuration built in onCreate
    private CameraConfiguration cameraConfiguration;

    private FocusView focusView;

    //camera view model shared with the hosting activity
    CameraViewModel cameraViewModel;

    UploadDocumentPhotoType documentType;
    LivenessesViewModel livenessesViewModel;

    private long delayMs = 50;

    //respective handler that holds task
    Handler focusResetHandler = new Handler(); //restores continuous focus some time after a focus tap
    /**
     * Posted 3000 ms after a focus tap. It switches back to the first available continuous mode
     * (picture, then video) and re-opens focusAllowed. This is the only place that sets
     * focusAllowed back to true.
     */
    Runnable focusResetTask = new Runnable() { //task to set focus back to continuous focus
        @Override
        public void run() {
            if (fotoapparat != null) {
                fotoapparat.getCurrentParameters().whenDone(cameraParameters -> {
                    if (cameraParameters != null) {
                        if (!cameraParameters.getFocusMode().equals(FocusMode.ContinuousFocusPicture.INSTANCE) ||
                                !cameraParameters.getFocusMode().equals(FocusMode.ContinuousFocusVideo.INSTANCE)) {

                            if (fotoapparat != null) {
                                fotoapparat.updateConfiguration(
                                        UpdateConfiguration.builder()
                                                .focusMode(
                                                        SelectorsKt.firstAvailable(
                                                                FocusModeSelectorsKt.continuousFocusPicture(),
                                                                FocusModeSelectorsKt.continuousFocusVideo()
                                                        )
                                                )
                                                .build()
                                );
                            }
                        }

                    }
                    focusAllowed.set(true);
                });
            }
        }
    };
    //tells if we can process tap on focus / only single focus request in interval is possible
    AtomicBoolean focusAllowed = new AtomicBoolean(true);

    private void buildConfiguration(FrameProcessor frameProcessor) {
        cameraConfiguration = CameraConfiguration.builder() //camera config builder
                .previewFpsRange(PreviewFpsRangeSelectorsKt.highestFps()) //frames rate capture to highest possible fps
                .sensorSensitivity(SensorSensitivitySelectorsKt.highestSensorSensitivity()) //setting sensor sensitivity to highest one possible
                .frameProcessor(frameProcessor) //frame processor that takes capture frame

                //do anti flickering based on possible capabilities of device
                .antiBandingMode(
                        SelectorsKt.firstAvailable(
                                AntiBandingModeSelectorsKt.auto(),
                                AntiBandingModeSelectorsKt.hz60(),
                                AntiBandingModeSelectorsKt.hz50(),
                                AntiBandingModeSelectorsKt.none()
                        )
                )

                //adjust focus mode based on camera capabilities
                .focusMode( // picking first available focus mode that works based on below priority
                        SelectorsKt.firstAvailable(
                                FocusModeSelectorsKt.continuousFocusPicture(),
                                FocusModeSelectorsKt.continuousFocusVideo(),
                                FocusModeSelectorsKt.autoFocus(),
                                FocusModeSelectorsKt.fixed()
                        )
                )
                .build();
    }

    /**
     * Binds views from layout.
     *
     * @param rootView root view.
     */
    private void bindViews(View rootView) {

        cameraView = rootView.findViewById(R.id.cameraView);
        showImageLayout = rootView.findViewById(R.id.showImageLayout);
        sessionInfoText = rootView.findViewById(R.id.camera_session_information_text_view);
        takePictureButton = rootView.findViewById(R.id.takePictureButton);
        backImage = rootView.findViewById(R.id.backImage);
        backText = rootView.findViewById(R.id.back_text_view);
        customShapesLayout = rootView.findViewById(R.id.custom_shapes);
        customShapesLayout.setVisibility(View.VISIBLE);
        resultsLayout = rootView.findViewById(R.id.results_background);
        focusView = rootView.findViewById(R.id.fotoapparat_focus);
        overlayImage = rootView.findViewById(R.id.imageView);
        overlayTitle = rootView.findViewById(R.id.document_overlay_title);
        if (focusView != null) focusView.setVisibility(View.VISIBLE);
        customFocusView = rootView.findViewById(R.id.custom_focus);
    }

    DocumentTypeTextHelper helper = new DocumentTypeTextHelper();

    /**
     * Observes document type and updates title text below camera preview according to it.
     */

    private void observeDocumentType() {
        cameraViewModel.getPhotoType().observe(getViewLifecycleOwner(), new Observer<UploadDocumentPhotoType>() {
            @Override
            public void onChanged(@Nullable UploadDocumentPhotoType documentPhotoType) {
                // A null type is ignored. A non-null type refreshes the session title,
                // focus/overlay placement and the overlay title, in that order.
                if (documentPhotoType != null) {
                    //take photo type from which we deduct all rest variables
                    documentType = documentPhotoType;

                    updateSessionTitle(documentType);
                    updateFocusForType(documentType);
                    updateOverlayTitle(documentType);
                }
            }
        });

    }

    /**
     * updates title for overlaied layout on camera capture frames
     *
     * @param documentType type of the document being captured
     */
    private void updateOverlayTitle(UploadDocumentPhotoType documentType) {
        // FACE_PHOTO matches no case, so the overlay title keeps its previous text.
        if (overlayTitle == null) return;
        switch (documentType) {
            case OTHER_FRONT:
            case ID_CARD_FRONT:
            case PASSPORT:
                overlayTitle.setText(getResources().getString(R.string.front_document_element_text));
                break;
            case OTHER_BACK:
            case ID_CARD_BACK:
                overlayTitle.setText(getResources().getString(R.string.back_document_element_text));
                break;
        }
    }

    private void updateSessionTitle(UploadDocumentPhotoType documentPhotoType) {
        if (sessionInfoText != null) {
            // OTHER_ types get the three-part coloured title. All other types get a plain title
            // from getDocumentTitle.
            if (documentPhotoType == UploadDocumentPhotoType.OTHER_BACK || documentPhotoType == UploadDocumentPhotoType.OTHER_FRONT) {
                if(documentPhotoType == UploadDocumentPhotoType.OTHER_BACK)sessionInfoText.setText(buildTitleText(getResources().getString(R.string.document_tutorial_title_default_part_1_back)));
                if(documentPhotoType == UploadDocumentPhotoType.OTHER_FRONT)sessionInfoText.setText(buildTitleText(getResources().getString(R.string.document_tutorial_title_default_part_1_front)));
            } else {
                sessionInfoText.setText(getDocumentTitle(documentPhotoType));
            }
        }

    }

    private void observeViewModels() {
        cameraViewModel.getProceedEnabled().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean sessionActive) {
                // Null LiveData values are ignored in every observer here, leaving the views in
                // their previous state.
                if (sessionActive == null) return;
                if (sessionInfoText != null) {
                    // INVISIBLE keeps the text's layout space, so the preview does not shift.
                    // overlayTitle below uses GONE instead.
                    sessionInfoText.setVisibility(sessionActive ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });

        cameraViewModel.getDocumentUploadFlag().observe(getViewLifecycleOwner(), visibility -> {
            if (visibility == null) return;
            if (overlayTitle != null) {
                overlayTitle.setVisibility(visibility ? View.VISIBLE : View.GONE);
            }
        });

        cameraViewModel.getDocumentScanned().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onChanged(@Nullable Boolean documentScanned) {
                if (documentScanned == null) return;
                takePictureButton.setVisibility(documentScanned ? View.VISIBLE : View.INVISIBLE);
            }
        });

        cameraViewModel.getUploadEnabled().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean uploadEnabled) {
                if (uploadEnabled == null) return;
                overlayImage.setVisibility(uploadEnabled ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * Shows document rectangle image on screen in appropriate place
     *
     * @param widthPercentage  how much percentage from whole width we need to leave for left side
     * @param heightPercentage how much percentage from whole height we need to leave for top side
     */
    private void updateOverlayPosition(double widthPercentage, double heightPercentage, UploadDocumentPhotoType photoType) {
        // Face photos have no document overlay, so margins, frame and crop rectangle keep their
        // previous values.
        if (photoType == UploadDocumentPhotoType.FACE_PHOTO) return;
        ConstraintLayout.LayoutParams imageViewParameters = (ConstraintLayout.LayoutParams) overlayImage.getLayoutParams();
        ConstraintLayout parent = (ConstraintLayout) overlayImage.getParent();
        // getting document width and height
        int documentLayoutWidth = parent.getWidth();
        int documentLayoutHeight = parent.getHeight();
        // left margin is document left bound in layout
        int leftMargin = (int) (parent.getWidth() * widthPercentage);
        // top margin is document top bound in layout
        int topMargin = (int) (parent.getHeight() * heightPercentage);
        //updating margins with horizontal and vertical margin
        imageViewParameters.setMargins(leftMargin, topMargin, leftMargin, topMargin);
        overlayImage.setLayoutParams(imageViewParameters);

        //providing proper size for the outside edge is required
        View view = getCustomShapeChild();
        // Only a CustomViewHolder in the first child slot gets the frame. The crop rectangle is
        // computed either way.
        if (view == null) return;
        if (view instanceof CustomViewHolder) {
            CustomViewHolder rectangleView = (CustomViewHolder) view;
            //computing values for drawing rectangle
            computeRectangle(documentLayoutWidth, documentLayoutHeight, leftMargin, topMargin);

            //and drawing the outside frame around document
            rectangleView.setValuesForRectangle(
                    rectLeft,
                    rectTop, rectRight, rectBottom);
            rectangleView.invalidate();
        }

        //compute "crop" rectangle
        computeCropRect(topMargin, leftMargin, documentLayoutHeight, documentLayoutWidth);
    }

    /**
     * computes crop rectangle for which part of view is taken for image
     *
     * @param topMargin            margin from top of layout coordinate system to document
     * @param leftMargin           margin from left of layout coordinate system to document
     * @param documentLayoutHeight height of layout with document
     * @param documentLayoutWidth  width of layout with document
     */
    private void computeCropRect(int topMargin, int leftMargin, int documentLayoutHeight, int documentLayoutWidth) {
        // The crop always spans the full layout width. cropTop starts one leftMargin above the
        // overlay's top edge. cropBottom is the overlay height (layout height minus both top
        // margins) plus both left margins. For example, layout 1000x2000 with leftMargin 100 and
        // topMargin 700 gives cropTop 600 and cropBottom 800.
        cropTop = topMargin - leftMargin;
        cropBottom = (documentLayoutHeight - 2 * topMargin + 2 * leftMargin);
        cropRight = documentLayoutWidth;
        cropLeft = 0;
    }

    /**
     * Gives dimensions for shape that is drawn to outline document we need to capture on photo
     *
     * @param documentLayoutWidth  width of layout with document
     * @param documentLayoutHeight height of layout with document
     * @param leftMargin           margin from left of layout coordinate system to document
     * @param topMargin            margin from top of layout coordinate system to document
     */
    private void computeRectangle(int documentLayoutWidth, int documentLayoutHeight, int leftMargin, int topMargin) {
        // The frame is the overlay grown by marginDp on every side. For example, width 1000,
        // height 2000, leftMargin 100, topMargin 700 and 5dp = 10px give rectLeft 910, rectRight
        // 90, rectTop 690 and rectBottom 1310.
        rectLeft = (documentLayoutWidth - leftMargin + DpToPixelConverter.dpToPx(marginDp));
        rectRight = leftMargin - DpToPixelConverter.dpToPx(marginDp);
        rectBottom = (documentLayoutHeight - topMargin + DpToPixelConverter.dpToPx(marginDp));
        rectTop = topMargin - DpToPixelConverter.dpToPx(marginDp);
        // rectLeft is measured from the right edge, so it exceeds rectRight whenever leftMargin is
        // under half the width. The swap restores left < right (90 and 910 in the example). Top
        // and bottom are not swapped.
        if (rectLeft > rectRight) {
            int temp = rectRight;
            rectRight = rectLeft;
            rectLeft = temp;
        }
    }

    private RelativeLayout customShapesLayout;

    /**
     * gives child that holds document frame view
     *
     * @return view holder
     */
    private View getCustomShapeChild() {
        // The document frame is always expected as the first child of custom_shapes.
        if (customShapesLayout != null && customShapesLayout.getChildAt(0) != null)
            return customShapesLayout.getChildAt(0);
        return null;
    }

    /**
     * Observes whether the take picture button is enabled.
     */
    private void observeCameraEnabled() {
        cameraViewModel.getRetakeRequired().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean enabled) {
                if (enabled != null) {
                    takePictureButton.setEnabled(enabled);
                }
            }
        });
    }

    private void setupFocusClick() {
        if (focusView != null)
            focusView.setOnClickListener(new View.OnClickListener() {
                //process focus tap click
                @Override
                public void onClick(View v) {

                    if (focusAllowed.get()) { //focus allowed

                        if (fotoapparat != null) { //fotoapparat exists for camera processing

                            // Cleared before the asynchronous parameter read, so taps arriving
                            // while it is pending are ignored.
                            focusAllowed.set(false); // we process focus and disable yet one

                            fotoapparat.getCurrentParameters() //getting parameters
                                    .whenDone(new WhenDoneListener<CameraParameters>() {
                                        @Override
                                        public void whenDone(@Nullable CameraParameters cameraParameters) {
                                            // Outside Auto mode, this switches to one-shot
                                            // autofocus and schedules the return to continuous
                                            // focus. In Auto mode, or without parameters, only the
                                            // reset is scheduled. Either way it runs 3000 ms out.
                                            if (cameraParameters != null && !cameraParameters.getFocusMode().equals(FocusMode.Auto.INSTANCE)) { //if parameters exists and we are not at auto focus state capture
                                                if (fotoapparat != null) {//if we have instance of camera and tap focus triggered, set focus one time to autofocus
                                                    fotoapparat.updateConfiguration( //update config
                                                            UpdateConfiguration.builder()
                                                                    .focusMode( //select focus mode for camera
                                                                            SelectorsKt.firstAvailable(
                                                                                    FocusModeSelectorsKt.autoFocus() //change focus to autofocus
                                                                            )
                                                                    )
                                                                    .build()
                                                    );

                                                    if (focusResetHandler != null && focusResetTask != null)
                                                        focusResetHandler.postDelayed(focusResetTask, 3000); //post task to make it back
                                                }
                                            }

                                            //check if that operation was already associated with Auto. Then just wait for 3 seconds
                                            if ((cameraParameters == null || cameraParameters.getFocusMode().equals(FocusMode.Auto.INSTANCE))
                                                    && focusResetHandler != null && focusResetTask != null) {
                                                focusResetHandler.postDelayed(focusResetTask, 3000);
                                            }
                                        }
                                    });
                        }
                    }

                }
            });
    }

    private void setupTakePictureClick() {
        takePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All three upload and retake flags are cleared before capturing. The button is
                // disabled through the retake observer until set again.
                cameraViewModel.setUploadInProgress(false);
                cameraViewModel.setUploadPending(false);
                cameraViewModel.setRetakeRequired(false);


                // Capture only runs while attached, since the crop and result are posted through
                // the activity.
                if (getActivity() != null)
                    takePicture();
            }
        });
    }

    /**
     * Builds part_0, then the document name padded with spaces in white, then part_2 in black.
     * When detached, an empty builder is returned, since colours need the activity.
     */
    private SpannableStringBuilder buildTitleText(String documentType) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        if (getActivity() == null) {
            spannableStringBuilder.append("");
            return spannableStringBuilder;
        }
        ForegroundColorSpan foregroundColorSpanBlack = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.gallazaBlack));
        ForegroundColorSpan foregroundColorSpanWhite = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.gallazaWhite));
        ForegroundColorSpan foregroundColorSpanBlackEnd = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.gallazaBlack));
        String tutorial_title_part_0 = getResources().getString(R.string.document_tutorial_title_default_part_0);
        String tutorial_title_part_2 = getResources().getString(R.string.document_tutorial_title_default_part_2);

        spannableStringBuilder.append(colorText(foregroundColorSpanBlack, tutorial_title_part_0));
        spannableStringBuilder.append(colorText(foregroundColorSpanWhite, " " + documentType + " "));
        spannableStringBuilder.append(colorText(foregroundColorSpanBlackEnd, tutorial_title_part_2));

        return spannableStringBuilder;
    }

    private SpannableString colorText(ForegroundColorSpan foregroundColorSpan, String text) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(foregroundColorSpan, 0, spannableString.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }


    private void applyTextColors() {
        if (getActivity() == null) return;

        sessionInfoText.setTextColor(ContextCompat.getColor(getActivity(), R.color.gallazaDocumentsCameraSessionInformationTextViewColor));
        // On API 22 and above the drawable is tinted through DrawableCompat. Below that, mutate()
        // keeps the colour filter from changing other users of the same drawable resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            DrawableCompat.setTint(backImage.getDrawable(), ContextCompat.getColor(getActivity(), R.color.gallazaDocumentsCameraSessionBackArrowColor));
        } else {
            backImage.getDrawable().mutate().setColorFilter(ContextCompat.getColor(getActivity(), R.color.gallazaDocumentsCameraSessionBackArrowColor), PorterDuff.Mode.SRC_IN);
        }
        backText.setTextColor(getResources().getColor(R.color.gallazaDocumentsCameraSessionBackTextViewColor));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must be enabled before super.onCreate and before any layout is inflated, or vector
        // drawables referenced from resources are not loaded through the compat path.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);


        if (getActivity() != null)
            photoHelper = new BitmapFrameProcessor(requireActivity());

        buildConfiguration(photoHelper);

        // Both view models are scoped to the hosting activity, so their state outlives this
        // fragment and is shared with the activity.
        livenessesViewModel = ViewModelProviders.of(getActivity()).get(LivenessesViewModel.class);

        //retrieving camera behaviour model based on given activity
        cameraViewModel = ViewModelProviders.of(Objects.requireNonNull(getActivity())).get(CameraViewModel.class);
        // Both flags are set true on creation, making the overlay title and session info text
        // visible once their observers attach.
        cameraViewModel.setDocumentUploadFlag(true);
        cameraViewModel.setProceedEnabled(true);
    }


    /**
     * Builds the camera instance bound to the preview.
     */
    public void startCamera() {
        FragmentActivity activity = getActivity();
        // Building needs an attached fragment and both bound views. Otherwise fotoapparat stays
        // unchanged, which is null on the first start.
        if (isAdded() && activity != null && focusView != null && cameraView != null) {
            fotoapparat = Fotoapparat.with(getActivity())
                    .into(cameraView)
                    .previewScaleType(ScaleType.CenterCrop)
                    .previewResolution(ResolutionSelectorsKt.highestResolution())
                    .lensPosition(LensPositionSelectorsKt.back())
                    .focusMode( // picking first available focus mode that works based on below priority
                            SelectorsKt.firstAvailable(
                                    FocusModeSelectorsKt.continuousFocusPicture(),
                                    FocusModeSelectorsKt.continuousFocusVideo(),
                                    FocusModeSelectorsKt.autoFocus(),
                                    FocusModeSelectorsKt.fixed()
                            )
                    )
                    .focusView(focusView)
                    .photoResolution(ResolutionSelectorsKt.highestResolution())
                    .frameProcessor(new BitmapFrameProcessor(getActivity()))
                    .cameraErrorCallback(new CameraErrorListener() {
                        @Override
                        public void onError(@NonNull CameraException e) {
                            // Any camera error only clears the consent flag in the shared view
                            // model. Reacting to it is left to observers.
                            cameraViewModel.setConsentGiven(false);
                        }
                    })
                    .build();

        }
    }

    /**
     * Creates the view of the layout
     *
     * @param inflater           inflater used to inflate the layout (gallaza_camera_preview_session_fragment)
     * @param container          the container which holds the view.
     * @param savedInstanceState the saved instance state
     * @return the view of the layout
     */
    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //defining layout
        rootView = inflater.inflate(R.layout.gallaza_camera_preview_session_fragment, container, false);
        previewHolder = rootView.findViewById(R.id.previewHolder);

        //view Binding
        bindViews(rootView);


        return rootView;
    }

    /**
     * Gets document title based on document type.
     *
     * @param uploadDocumentPhotoType document type.
     * @return the document title.
     */
    public String getDocumentTitle(UploadDocumentPhotoType uploadDocumentPhotoType) {
        // Types not listed below, including the OTHER_ types, yield an empty title.
        String documentTitle = "";
        switch (uploadDocumentPhotoType) {
            case ID_CARD_BACK:
                documentTitle = getResources().getString(R.string.document_type_id_card_back);
                break;

            case ID_CARD_FRONT:
                documentTitle = getResources().getString(R.string.document_type_id_card_front);
                break;

            case PASSPORT:
                documentTitle = getResources().getString(R.string.document_type_text);
                break;

            case FACE_PHOTO:
                documentTitle = getResources().getString(R.string.document_face_photo);
                break;
        }
        return documentTitle;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Enables the take-picture button. Pressing it sets the flag back to false until something
        // re-enables it.
        cameraViewModel.setRetakeRequired(true);


        //applying colors for texts
        applyTextColors();
    }

    public void updateFocusForType(@Nullable UploadDocumentPhotoType documentPhotoType) {
        // Face photos get neither the focus view nor the overlay placement. updateOverlayPosition
        // also returns early for them.
        if (documentPhotoType != UploadDocumentPhotoType.FACE_PHOTO) {
            if (focusView != null) focusView.setVisibility(View.VISIBLE);
            if (customFocusView != null) customFocusView.setEnabled(true);

            //if normal card process it
            rootView.getViewTreeObserver()
                    .addOnPreDrawListener(preDrawListener);
        }
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * OnAttach callback called when the fragment is attached to an activity, saves the listener reference.
     *
     * @param context the context to the activity that hosts this fragment.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The listener is kept only when the host implements BackListener. It is dropped again in
        // onDetach.
        if (context instanceof BackListener) {
            listener = (BackListener) context;
        }
    }

    /**
     * OnDetach callback called when the fragment is detached to an activity, deletes the listener reference.
     */

    @Override
    public void onDetach() {
        super.onDetach();
        if (listener != null) {
            listener = null;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupTakePictureClick();

        //applying custom fonts when they are set
        if (GallazaController.getInstance().getSettings() != null) {
            GallazaSettings settings = GallazaController.getInstance().getSettings();
            applyTypeface(settings.getCustomRegularFont(), settings.getCustomBoldTypeFace());
        }

        if (focusView != null) {
            focusView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // While a focus request is pending, the touch is consumed so no further click
                    // reaches the focus view. Otherwise false is returned so the click listener
                    // receives it.
                    if (focusAllowed.get()) {
                        if (event.getAction() != MotionEvent.ACTION_DOWN || cameraViewModel.getTouchBlocked().getValue() == null
                                || cameraViewModel.getTouchBlocked().getValue() || !focusAllowed.get()) {
                            return false;
                        }
                        return false;
                    }
                    //consume touches while a focus request is in progress
                    return true;
                }
            });
        }
        setupFocusClick();

        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestBack();
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestBack();
            }
        });

        observeViewModels();
        observeCameraEnabled();
        observeDocumentType();
    }

    /**
     * Runs just before the next draw, after layout, so rootView's width and height are real values
     * rather than 0. It is registered again on every document type change and removes itself after
     * one pass.
     */
    ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        public boolean onPreDraw() {
            int width = rootView.getWidth();
            int height = rootView.getHeight();


            // default proportions used when the document type is not known yet
            double proportions = 1.5789474248886108;

            if (documentType != null)
                proportions = documentType.getProportions();

            // The percentages are relative to rootView, but updateOverlayPosition applies them to
            // the overlay's parent. The two must keep matching sizes for the frame to line up with
            // the visible area.
            RectF documentSide = CameraDisplayHelpers.getVisibleArea(width, height, proportions);
            double widthPercentage = documentSide.left / width;
            double heightPercentage = documentSide.top / height;

            //updating overlaid layout with image shape
            if (overlayImage != null)
                updateOverlayPosition(widthPercentage, heightPercentage, documentType);

            //removing the layout listener so we do not update layout endlessly
            rootView.getViewTreeObserver().removeOnPreDrawListener(this);
            return true;
        }
    };


    /**
     * Captures a frame bitmap and processes it as a document photo.
     */
    public void takePicture() {
        if (fotoapparat != null) {
            // Frames are requested from photoHelper, the processor created in onCreate. It is only
            // reached once startCamera has built fotoapparat.
            photoHelper.requestBitmap(new BitmapFrameProcessor.BitmapCallback() {
                @Override
                public void onBitmap(Bitmap bitmap, int rotation, String durationTag) {
                    BitmapPhoto bitmapPhoto = new BitmapPhoto(bitmap, rotation);
                    processPhoto(bitmapPhoto);
                }
            });
        }
    }

    @NonNull
    public CameraViewSize getViewSize() {
        return new CameraViewSize(cameraView.getWidth(), cameraView.getHeight());
    }

    public void processPhoto(@NonNull final BitmapPhoto bitmapPhoto) {
        if (cameraView == null || getActivity() == null) {
            return;
        }

        // Cropping reads cameraView's size, so it runs on the UI thread. The checks are repeated
        // inside because the view may be destroyed between posting and running.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && cameraView != null) {

                    // The crop rectangle is in preview-view coordinates. getViewSize supplies that
                    // coordinate space so FrameBitmaps can map it onto the frame bitmap.
                    Bitmap croppedBitmap = FrameBitmaps.cropPhoto(bitmapPhoto,
                            getViewSize(),
                            new RectF(cropLeft,
                                    cropTop, cropRight, cropBottom), documentType);

                    // The frame rectangle is passed in the order right, left, top, bottom. Callers
                    // reading DocumentPhotoResult must keep that order.
                    DocumentPhotoResult documentResult = new DocumentPhotoResult(croppedBitmap, cameraViewModel.getCurrentStep(),
                            documentType, rectRight, rectLeft, rectTop, rectBottom);

                    // The result is stored before documentResultVisible fires, so observers of the
                    // event can already read it.
                    cameraViewModel.setPhotoResult(documentResult);

                    cameraViewModel.documentResultVisible.setValue(true);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Logs fragment destruction for diagnostics.
        LoggingHelper.FrgamentsInfo("onDestroyDocumentCameraSession");
    }

    @Override
    public void onPause() {
        super.onPause();
        pendingHandler.removeCallbacksAndMessages(null);
        fotoapparat.stop();
    }

    @Override
    public void onStop() {
        super.onStop();
        LoggingHelper.onStop(DocumentCameraFragment.class.getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();

        this.startCamera();
        LoggingHelper.FrgamentsInfo("onStartDocumentCameraSession");
        LoggingHelper.onStart(DocumentCameraFragment.class.getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // starting the camera after a short delay, unless the fragment is paused before it
        pendingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fotoapparat != null) fotoapparat.start();
            }
        }, 100);
    }


    @Override
    public void onDestroyView() {
        if (preDrawListener != null)
            rootView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);

        LoggingHelper.onDestroyView(DocumentCameraFragment.class.getSimpleName());

        super.onDestroyView();
        focusView = null;

        cameraView = null;
        fotoapparat = null;
        backText = null;

        if (preDrawListener != null)
            rootView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);

        showImageLayout = null;
        sessionInfoText = null;
        takePictureButton = null;
        ((CameraPreviewActivity) getActivity()).setSupportActionBar(null);

        // removing views to save memory.
        if (customShapesLayout != null) {
            for (int i = customShapesLayout.getChildCount() - 1; i >= 0; i--) {
                if (customShapesLayout.getChildAt(i) != null) customShapesLayout.removeViewAt(i);
            }
            customShapesLayout = null;
        }


        // Pending work on all four handlers is dropped when the view goes away.
        callbackHandler.removeCallbacksAndMessages(null);
        tutorialHandler.removeCallbacksAndMessages(null);
        layoutHandler.removeCallbacksAndMessages(null);
        pendingHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Used to request going back to previous step/screen.
     */
    public void requestBack() {
        listener.onBackRequested(true);
    }

    /**
     * Used to apply custom font on text views.
     */
    public void applyTypeface(Typeface fontRegular, Typeface fontBold) {
        // Nothing changes without a bold font. Only the bold font is applied, to the back text,
        // the overlay title and the session text.
        if (fontBold == null) return;
        backText.setTypeface(fontBold);
        overlayTitle.setTypeface(fontBold);
        sessionInfoText.setTypeface(fontBold);
    }

    /**
     * Listener for handle back button click.
     */
    public interface BackListener {
        /**
         * Handle when back button on camera session is clicked.
         *
         * @param backClicked when back button click is triggered.
         */
        void onBackRequested(boolean backClicked);
    }

}
