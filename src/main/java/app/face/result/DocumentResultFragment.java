/*
 * Shows a captured document photo and lets the user accept it or retake it. Views are bound in
 * onCreateView, and both view models are taken from the activity in onCreate. In onActivityCreated
 * the buttons are wired and the shared camera view model is observed. Each photo result draws its
 * rectangle in the first child of the custom shapes layout and sizes the result image. Accepting
 * adds and uploads the photo, then either marks results ready or advances a step. Retaking resets
 * the upload flags, recycles the bitmap and reselects the current upload type.
 */
package app.face.result;

import app.api.Resource2;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatDelegate;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.gallazaSdk.R;

import io.fotoapparat.view.CameraView;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public class DocumentResultFragment extends ViewLifecycleFragment {
    private View rootView;
    CameraViewModel cameraViewModel;

    private Button nextButton;
    private Button recreateButton;
    private ImageView resultImage;
    private ImageView fullScreenResultImage;
    ImageView backImage;
    TextView backTextView;

    CameraView cameraView;
    private TextView resultTextView;

    private Handler firstHandler = new Handler();
    private Handler secondHandler = new Handler();
    private Handler thirdHandler = new Handler();
    private Handler fourthHandler = new Handler();
    private Handler fifthHandler = new Handler();

    private boolean visibleFlag;
    private long delayMillis;

    private ResultHost resultHost;
    LivenessesViewModel livenessViewModel;
    private Bitmap photoBitmap;
    ConstraintLayout resultsBackground;
    RelativeLayout customShapesLayout;
    ConstraintLayout showImageLayout;
    AtomicBoolean ready = new AtomicBoolean(true);

    public DocumentResultFragment() {
        visibleFlag = true;
        delayMillis = 200;
    }

    /**
     * Marker type: onAttach keeps the context as host only when it implements this, and onDetach
     * drops it.
     */
    public interface ResultHost {
    }

    /**
     * Set true in onStart and false in onPause.
     */
    boolean started = true;

    /**
     * Runs from onCreateView, after onCreate has set cameraViewModel. The four flag calls at the
     * end depend on that order and would fail on a null view model.
     */
    private void bindViews(View rootView) {
        cameraView = rootView.findViewById(R.id.cameraView);
        showImageLayout = rootView.findViewById(R.id.showImageLayout);
        resultTextView = rootView.findViewById(R.id.document_photo_result_text_view);
        customShapesLayout = rootView.findViewById(R.id.custom_shapes);
        customShapesLayout.setVisibility(View.VISIBLE);
        backImage = rootView.findViewById(R.id.backImage);
        backTextView = rootView.findViewById(R.id.back_text_view);
        fullScreenResultImage = rootView.findViewById(R.id.imageViewFullScreenResult);
        recreateButton = rootView.findViewById(R.id.recreateButton);
        resultImage = rootView.findViewById(R.id.imageViewResult);
        nextButton = rootView.findViewById(R.id.nextButton);
        resultsBackground = rootView.findViewById(R.id.results_background);
        cameraViewModel.setFaceMatched(true);
        cameraViewModel.setUploadPending(true);
        cameraViewModel.setUploadInProgress(true);
        cameraViewModel.setBackSideCaptured(true);
    }

    private void setupPlaceholder() {
    }

    private void observeLiveData() {

        // Null values are skipped. False hides the retake button with INVISIBLE, so it still keeps
        // its place in the layout.
        cameraViewModel.getBackSideCaptured().observe(getViewLifecycleOwner(), backSideCaptured -> {
            if (backSideCaptured != null) {
                recreateButton.setVisibility(backSideCaptured ? View.VISIBLE : View.INVISIBLE);
            }
        });
        cameraViewModel.getFrontSideCaptured().observe(getViewLifecycleOwner(),
                (Boolean isFrontSideCaptured) -> {
                    if (isFrontSideCaptured != null) {
                        // Checked because onDestroyView sets showImageLayout to null.
                        if (showImageLayout != null) {
                            showImageLayout.setVisibility(isFrontSideCaptured ? View.VISIBLE : View.INVISIBLE);
                        }
                    }
                });
        cameraViewModel.getFaceMatched().observe(getViewLifecycleOwner(), isFaceMatched -> {
            nextButton.setVisibility(isFaceMatched ? View.VISIBLE : View.INVISIBLE);
        });
    }

    private void prepareEmptyState() {
    }

    /**
     * Returns null when the custom shapes layout or its first child is missing. In that case the
     * photo result observer draws nothing and shows no image.
     */
    private View getFirstChildView() {
        if (customShapesLayout != null && customShapesLayout.getChildAt(0) != null) {
            return customShapesLayout.getChildAt(0);
        }
        return null;
    }

    private void setupIdle() {
    }

    /**
     * Resets the upload flags and flags a retake before recycling. A recycled bitmap can no longer
     * be drawn, so the result image lets go of it first. The capture then restarts for the current
     * upload type.
     */
    private void discardBitmap(Bitmap bitmap) {
        cameraViewModel.setUploadInProgress(false);
        cameraViewModel.setUploadPending(false);
        cameraViewModel.setRetakeRequired(true);
        cameraViewModel.documentResultVisible.setValue(false);
        // A null or already recycled bitmap is skipped, so a second retake on the same bitmap
        // never recycles it twice.
        if (bitmap == null || bitmap.isRecycled()) {
            // ignore
        } else {
            resultImage.setImageDrawable(null);
            bitmap.recycle();
        }
        restartCapture();
    }

    /**
     * The text comes from the view model's upload type, not from the delivered value. The
     * delivered value only has to be non-null for the update to run.
     */
    Observer<UploadDocumentPhotoType> documentTypeObserver = new Observer<UploadDocumentPhotoType>() {
        @Override
        public void onChanged(@Nullable UploadDocumentPhotoType type) {
            if (type != null) {
                DocumentTypeTextHelper helper = new DocumentTypeTextHelper();
                if (cameraViewModel.getUploadDocumentType() != null) {
                    resultTextView.setText(helper.describeDocumentType(cameraViewModel.getUploadDocumentType(), getActivity()));
                }
            }

        }
    };

    /**
     * Returns early when no activity is attached, because the color lookups need it. Below API 22
     * the arrow drawable is mutated before it is color-filtered, so the tint stays off other users
     * of the same drawable. From API 22 on, DrawableCompat.setTint is used.
     */
    private void applyTextColors() {
        if (getActivity() == null) return;
        backTextView.setTextColor(getResources().getColor(R.color.gallazaDocumentsResultsBackTextViewColor));
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            backImage.getDrawable().mutate()
                    .setColorFilter(ContextCompat.getColor(getActivity(), R.color.gallazaDocumentsResultsCameraBackArrowColor),
                            PorterDuff.Mode.SRC_IN);
        } else {
            DrawableCompat.setTint(backImage.getDrawable(),
                    ContextCompat.getColor(getActivity(), R.color.gallazaDocumentsResultsCameraBackArrowColor));
        }
        resultTextView.setTextColor(getResources().getColor(R.color.gallazaDocumentsResultsInformationTextViewColor));
    }

    @Override
    public void onCreate(
            Bundle savedInstanceState) {
        // Turned on before super.onCreate, so vector resources inflate through the compat path.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        // Both view models are scoped to the activity, so camera state is shared with whatever
        // else the activity hosts.
        livenessViewModel = ViewModelProviders.of(getActivity()).get(LivenessesViewModel.class);
        cameraViewModel = ViewModelProviders.of(Objects.requireNonNull(getActivity())).get(CameraViewModel.class);
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // attachToRoot is false because the container adds the returned view itself.
        rootView = inflater.inflate(R.layout.gallaza_document_photo_result_fragment, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prepareEmptyState();
        applyTextColors();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ResultHost) {
            resultHost = (ResultHost) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (resultHost != null) {
            resultHost = null;
        }
    }

    /**
     * Listeners and observers are set up here using views bound in onCreateView. The observers use
     * the view lifecycle owner, so they stop when the view is destroyed.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recreateButton.setEnabled(true);
        nextButton.setEnabled(true);
        recreateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                discardBitmap(photoBitmap);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the same three flags as a retake, but keeps the bitmap and hands it to
                // confirmPhoto instead of recycling it.
                cameraViewModel.setUploadInProgress(false);
                cameraViewModel.setUploadPending(false);
                cameraViewModel.setRetakeRequired(true);
                confirmPhoto(photoBitmap);
            }
        });
        // Fonts are applied only when settings exist. applyCustomFonts also does nothing when the
        // bold typeface is null.
        if (GallazaController.getInstance().getSettings() != null) {
            GallazaSettings settings = GallazaController.getInstance().getSettings();
            applyCustomFonts(settings.getCustomRegularFont(), settings.getCustomBoldTypeFace());
        }
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateBack();
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateBack();
            }
        });
        observeLiveData();
        setupIdle();
        setupPlaceholder();
        DocumentTypeTextHelper helper = new DocumentTypeTextHelper();
        // Guarded on currentDocumentType, but the text is taken from getUploadDocumentType.
        if (cameraViewModel.currentDocumentType != null) {
            resultTextView.setText(helper.describeDocumentType(cameraViewModel.getUploadDocumentType(),
                    getActivity()));
        }
        // Each result replaces photoBitmap, which both buttons later act on. The edges are passed
        // as right, left, bottom, top to match the parameter order of showResultImage.
        cameraViewModel.getPhotoResult().observe(getViewLifecycleOwner(), (DocumentPhotoResult result) -> {
                    photoBitmap = result.getBitmap();
                    View view = getFirstChildView();
                    if (view == null) return;
                    if (view instanceof CustomViewHolder) {
                        CustomViewHolder customViewHolderToEdit = (CustomViewHolder) view;
                        customViewHolderToEdit.changeTransparentBackgroundVisibility(false);
                        customViewHolderToEdit.setValuesForRectangle(result.getLeft(), result.getTop(), result.getRight(), result.getBottom());
                        customViewHolderToEdit.invalidate();
                    }
                    showResultImage(result.getBitmap(), result.getDocumentType(), result.getRight(), result.getLeft(), result.getBottom(), result.getTop());

                }
        );
    }

    /**
     * Sizes the view to the rectangle: left 40, right 680, top 100, bottom 500 gives a 640 by 400
     * view. documentPhotoType is not read. The document-front flag is set even when resultImage
     * has already been cleared.
     */
    public void showResultImage(Bitmap bitmap, UploadDocumentPhotoType documentPhotoType, int right, int left, int bottom, int top) {
        cameraViewModel.setDocumentFront(true);
        if (resultImage != null) {
            resultImage.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = resultImage.getLayoutParams();
            layoutParams.width = right - left;
            layoutParams.height = bottom - top;
            resultImage.setLayoutParams(layoutParams);
            resultImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoggingHelper.FrgamentsInfo("onDestroyDocumentCameraSessionResults");

    }

    /**
     * The photo is added and uploaded for the current step position before the branch. When
     * results are ready, an empty resource is posted to authResultLiveData and face capture is
     * marked, and no step is advanced.
     */
    public void confirmPhoto(Bitmap bitmap) {
        cameraViewModel.addPhoto(bitmap);
        cameraViewModel.uploadPhoto(cameraViewModel.getUploadDocumentType(),
                cameraViewModel.currentDocumentType.getCurrentStepPosition());
        if (cameraViewModel.isReadyToOpenResults()) {
            cameraViewModel.authResultLiveData.setValue(Resource2.empty(null));
            cameraViewModel.setFaceCaptured(true);
        } else {
            // advanceStep runs before selectPhotoType, so the update follows the step just
            // advanced to.
            cameraViewModel.advanceStep();
            cameraViewModel.selectPhotoType(cameraViewModel.getUploadDocumentType(), false);
            // A face camera step starts step loading; otherwise documentResultVisible is reset to
            // false.
            if (cameraViewModel.isReadyToOpenFaceCamera()) {
                cameraViewModel.setStepsLoading(true);
            } else {
                cameraViewModel.documentResultVisible.setValue(false);
            }
        }
    }


    /**
     * Makes the same selectPhotoType call that confirmPhoto makes after advancing. Without the
     * advance, it repeats the current step.
     */
    public void restartCapture() {
        cameraViewModel.selectPhotoType(cameraViewModel.getUploadDocumentType(), false);
    }


    @Override
    public void onPause() {
        super.onPause();
        started = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        LoggingHelper.onStop(DocumentResultFragment.class.getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
        LoggingHelper.FrgamentsInfo("onStartDocumentCameraSessionResults");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LoggingHelper.onDestroyView(DocumentResultFragment.class.getSimpleName());
        // View references are cleared so the null checks in the observers and in showResultImage
        // see null rather than a detached view.
        fullScreenResultImage = null;
        resultImage = null;
        showImageLayout = null;
        cameraView = null;
        resultTextView = null;
        nextButton = null;
        recreateButton = null;
        ((CameraPreviewActivity) getActivity()).setSupportActionBar(null);
        // Pending messages on the first four handlers are removed, so none of them runs after the
        // views are gone.
        firstHandler.removeCallbacksAndMessages(null);
        secondHandler.removeCallbacksAndMessages(null);
        thirdHandler.removeCallbacksAndMessages(null);
        fourthHandler.removeCallbacksAndMessages(null);
    }


    /**
     * The back text and back arrow both go through the activity's back handling.
     */
    public void navigateBack() {
        getActivity().onBackPressed();

    }

    /**
     * Only the bold typeface is applied, to all four text widgets; regularTypeFace is not read.
     */
    public void applyCustomFonts(Typeface regularTypeFace, Typeface boldTypeFace) {
        if (boldTypeFace == null) return;
        backTextView.setTypeface(boldTypeFace);
        nextButton.setTypeface(boldTypeFace);
        recreateButton.setTypeface(boldTypeFace);
        resultTextView.setTypeface(boldTypeFace);
    }
}
