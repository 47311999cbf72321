/*
 * Shows the photo just captured in the face step, lets the user retake it or accept it, and on
 * acceptance hands the photo to the activity-scoped CameraViewModel for upload and moves to the
 * next step. CameraViewModel and LivenessesViewModel are shared with the host activity and its
 * other fragments. LiveData flags set in showResult and onActivityCreated drive view visibility
 * through the observers in observeViewState. On a retry the fragment waits for the liveness SDK
 * init response and launches the liveness screen, but only while resumed, because onResume and
 * onPause toggle cameraViewModel.firstRun.
 */
package app.face.result;

import app.api.Resource2;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatDelegate;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController;
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings;
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaError;
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaErrorResponse;
import com.gallaza.gallazaSdk.UI.MainActivity.CameraPreviewActivity;
import com.gallaza.gallazaSdk.ViewModelsCoreLogic.CameraViewModel;
import com.gallaza.gallazaSdk.ViewModelsCoreLogic.LivenessesViewModel;
import com.gallaza.gallazaSdk.helpers.DocumentTypeTextHelper;
import com.gallaza.idenfysdk.core.domain.networkrepo.ErrorsHelper;
import com.gallaza.idenfysdk.core.extensions.livedataextensions.ViewLifecycleFragment;
import com.gallaza.idenfysdk.core.logging.LoggingHelper;
import com.gallaza.idenfysdk.core.models.documentTypeData.UploadDocumentPhotoType;
import com.gallazaSdk.R;

import io.fotoapparat.view.CameraView;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public class FaceResultFragment extends ViewLifecycleFragment {
  /**
   * firstHandler through fourthHandler have any pending callbacks and messages cleared in
   * onDestroyView.
   */
  private Handler firstHandler = new Handler();
  private Handler secondHandler = new Handler();
  private Handler thirdHandler = new Handler();

  private Handler fourthHandler = new Handler();
  private Handler fifthHandler = new Handler();
  AtomicBoolean isCameraReady = new AtomicBoolean(true);

  CameraView cameraView;

  private View fragmentView;
  ConstraintLayout resultsBackground;
  TextView resultTextView;
  LivenessesViewModel livenessViewModel;

  /**
   * Set in onAttach only when the context implements ResultHost, and cleared in onDetach, so it
   * stays null for any other host.
   */
  @Nullable
  private ResultHost host;
  private ImageView resultImage;
  private Button nextButton;
  ImageView backImage;
  TextView backTextView;
  private ImageView fullScreenResultImage;
  private Button recreateButton;

  private boolean animationEnabled = true;
  private long delayMillis = 200;
  ConstraintLayout showImageLayout;
  CameraViewModel cameraViewModel;
  /**
   * True between onResume and onPause.
   */
  private AtomicBoolean resumed = new AtomicBoolean(true);

  /**
   * Resolves every view field from the inflated layout; onCreateView calls it before any lifecycle
   * step that uses these fields, and onDestroyView nulls several of them again.
   */
  private void bindViews(View view) {
    cameraView = view.findViewById(R.id.cameraView);
    showImageLayout = view.findViewById(R.id.showImageLayout);
    resultTextView=view.findViewById(R.id.document_photo_result_text_view);
    backImage=view.findViewById(R.id.backImage);
    backTextView=view.findViewById(R.id.back_text_view);
    fullScreenResultImage =view.findViewById(R.id.imageViewFullScreenResult);
    recreateButton = view.findViewById(R.id.recreateButton);
    resultImage = view.findViewById(R.id.imageViewResult);
    nextButton = view.findViewById(R.id.nextButton);
    resultsBackground = view.findViewById(R.id.results_background);
  }

  /**
   * Each observer is bound to the view lifecycle owner, so it stops when the view is destroyed;
   * the null checks cover both a null LiveData value and a view field already cleared in
   * onDestroyView.
   */
  private void observeViewState() {

    cameraViewModel.getDocumentFront().observe(getViewLifecycleOwner(), show -> {
      if (show != null && resultImage != null) {
        resultImage.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
      }
    });

    cameraViewModel.getDocumentBack().observe(getViewLifecycleOwner(), show -> {
      if (show != null && fullScreenResultImage != null) {
        fullScreenResultImage.setVisibility(show ? View.VISIBLE : View.INVISIBLE);

      }
    });

    cameraViewModel.getBackSideCaptured().observe(getViewLifecycleOwner(), show -> {
      if (show != null) {
        recreateButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
      }
    });

    cameraViewModel.getFrontSideCaptured().observe(getViewLifecycleOwner(), show -> {
      if (show != null && showImageLayout != null) {
        showImageLayout.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
      }
    });

    cameraViewModel.getFaceMatched().observe(getViewLifecycleOwner(), show -> {
      nextButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    });

  }


  private void setupEmpty() {
  }


  /**
   * Flags a retake, clears the liveness pass and frees the bitmap's pixels once the result image
   * no longer shows it. The isRecycled check keeps a repeated tap from recycling twice.
   */
  private void discardPhoto(Bitmap bitmap) {
    // These flags go into the shared ViewModel before returnToCapture, so they are in place when
    // the photo type is selected again.
    cameraViewModel.setRetakeRequired(true);
    cameraViewModel.setLivenessCheckPassed(false);
    fullScreenResultImage.setImageDrawable(null);
    if (bitmap != null && !bitmap.isRecycled())
      bitmap.recycle();
    returnToCapture();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Called before super.onCreate so vector drawables referenced from resources can be inflated
    // on older platform versions.
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    super.onCreate(savedInstanceState);
    // Scoped to the activity rather than the fragment, so this fragment reads and writes the same
    // ViewModel instances as the activity.
    livenessViewModel = ViewModelProviders.of(getActivity()).get(LivenessesViewModel.class);
    cameraViewModel = ViewModelProviders.of(Objects.requireNonNull(getActivity())).get(CameraViewModel.class);
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
                           ViewGroup container, Bundle savedInstanceState
  ) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    fragmentView = inflater.inflate(R.layout.gallaza_face_photo_result_fragment, container, false);
    bindViews(fragmentView);
    return fragmentView;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Runs here because bindViews has already set backImage, backTextView and resultTextView.
    applyThemeColors();
  }


  @Override public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof FaceResultFragment.ResultHost) {
      host = (FaceResultFragment.ResultHost) context;
    }
  }

  @Override public void onDetach() {
    super.onDetach();
    if (host != null) {
      host = null;
    }
  }


  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Set on every activity creation, before the retry and normal branches diverge.
    cameraViewModel.setRetakeRequired(true);

    if(cameraViewModel.isRetry) {
      recreateButton.setVisibility(View.INVISIBLE);
      nextButton.setVisibility(View.INVISIBLE);
      // When a liveness helper is available, the method returns here. Fonts, back listeners,
      // observeViewState and the photo result observer are then never set up, and only
      // livenessObserver is registered. If the helper is null, setup continues as in the normal
      // path.
      if(livenessViewModel.createLivenessHelper()!=null){
           livenessViewModel.observeZoomSdkInitResponse().observe(getViewLifecycleOwner(), livenessObserver);
           return;
      }

    }
    else {
      // On the normal path the buttons are enabled and the shared flags are raised, which makes
      // the observers show nextButton and recreateButton.
      recreateButton.setEnabled(true);
      nextButton.setEnabled(true);
      cameraViewModel.setFaceMatched(true);
      cameraViewModel.setUploadPending(true);
      cameraViewModel.setUploadInProgress(true);
      cameraViewModel.setBackSideCaptured(true);
    }

    // Fonts are applied only when the controller has settings; applyFonts itself does nothing when
    // the bold typeface is null.
    if(GallazaController.getInstance().getSettings() != null)
    {
      GallazaSettings settings = GallazaController.getInstance().getSettings();
      applyFonts(settings.getCustomRegularFont(), settings.getCustomBoldTypeFace());
    }

    backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              goBack();
            }
          });
    backImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        goBack();
      }
    });

    observeViewState();
    setupEmpty();
    DocumentTypeTextHelper documentTypeTextHelper=new DocumentTypeTextHelper();
    // resultTextView is only filled when a current document type exists; its text comes from
    // getUploadDocumentType.
    if(cameraViewModel.currentDocumentType != null)
         resultTextView.setText(documentTypeTextHelper.describeDocumentType(cameraViewModel.getUploadDocumentType(),getActivity()));

    // Each photo result is shown, replacing the image and button listeners.
    cameraViewModel.getPhotoResult().observe(getViewLifecycleOwner(), documentPhotoResult -> {
      showResult(documentPhotoResult.getBitmap(), documentPhotoResult.getDocumentType(),
              documentPhotoResult.getRight(), documentPhotoResult.getLeft(), documentPhotoResult.getBottom(), documentPhotoResult.getTop());
    });
  }

  public void showResult(Bitmap croppedBitmap, UploadDocumentPhotoType documentPhotoType,
                         int left, int right, int top, int bottom) {
      // Raising frontSideCaptured and documentBack makes the observers show showImageLayout and
      // fullScreenResultImage before the bitmap is set.
      cameraViewModel.setFrontSideCaptured(true);
    if (fullScreenResultImage != null) {
        cameraViewModel.setDocumentBack(true);
        fullScreenResultImage.setImageBitmap(croppedBitmap);
    }

    // On a retry both buttons stay visible but disabled.
    if(cameraViewModel.isRetry) {
      recreateButton.setEnabled(false);
      nextButton.setEnabled(false);
    }
    // Each call replaces both click listeners, so only the most recently shown bitmap is discarded
    // or uploaded.
    recreateButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        discardPhoto(croppedBitmap);
      }
    });

    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The upload flags are cleared and retakeRequired is raised before handlePhoto runs, so it
        // works on this updated shared state.
        cameraViewModel.setUploadInProgress(false);
        cameraViewModel.setUploadPending(false);
        cameraViewModel.setRetakeRequired(true);
        handlePhoto(croppedBitmap);
      }
    });
  }
  /**
   * Expects the host activity to be a CameraPreviewActivity. The observer is removed right after
   * the launch, so a later init emission cannot start the liveness screen a second time.
   */
  void launchLivenessPreview() {
    livenessViewModel.createLivenessHelper().startActivityForResult((CameraPreviewActivity)getActivity());
    livenessViewModel.observeZoomSdkInitResponse().removeObserver(livenessObserver);
    cameraViewModel.isRetrying = true;
  }

  /**
   * first is the init success flag. On success the preview launches only while firstRun is true,
   * which holds between onResume and onPause. The observer stays registered otherwise, so a later
   * emission can still launch it. On failure a liveness error is posted only if the fragment is
   * still attached to an activity.
   */
  private Observer<Pair<Boolean, String>> livenessObserver=new Observer<Pair<Boolean, String>>() {
    @Override
    public void onChanged(@Nullable Pair<Boolean, String> isLivenessSdkInitialized) {
      if(isLivenessSdkInitialized.first) {
        if(cameraViewModel.firstRun.get())
          launchLivenessPreview();
      }
      else{
        if(getActivity() != null)
        {
          cameraViewModel.setError(new GallazaError(new GallazaErrorResponse(ErrorsHelper.FACE_LIVENESSS_ERROR_IDENTIFIER, getActivity().getResources().getString(R.string.GALLAZA_FACE_LIVENESS_MESSAGE)), true, 1200));
        }
      }
    }
  };



  @Override
  public void onDestroy() {
    super.onDestroy();
    LoggingHelper.FrgamentsInfo("onDestroyFaceCameraSessionResults");

  }

  // Implemented by the hosting activity.
  public interface ResultHost {


  }
  /**
   * Adds the bitmap and uploads it for the current step; currentDocumentType must be non-null
   * here. It then follows one of three paths. If results are ready, an empty auth result is posted
   * and faceCaptured is set. If the face camera is ready, the step advances and the loading flag
   * is set. Otherwise the step advances and the document result is hidden. In both advancing paths
   * advanceStep runs before getUploadDocumentType is read for selectPhotoType.
   */
  public void handlePhoto(Bitmap bitmap) {
    cameraViewModel.addPhoto(bitmap);
    cameraViewModel.uploadPhoto(cameraViewModel.getUploadDocumentType(),cameraViewModel.currentDocumentType.getCurrentStepPosition());
    if (cameraViewModel.isReadyToOpenResults()) {
      cameraViewModel.authResultLiveData.setValue(Resource2.empty(null));
      cameraViewModel.setFaceCaptured(true);
    }
    else if (cameraViewModel.isReadyToOpenFaceCamera()) {
      cameraViewModel.advanceStep();
      cameraViewModel.setStepsLoading(true);
      cameraViewModel.selectPhotoType(cameraViewModel.getUploadDocumentType(), false);
    } else {
      cameraViewModel.advanceStep();
      cameraViewModel.selectPhotoType(cameraViewModel.getUploadDocumentType(), false);
      cameraViewModel.documentResultVisible.setValue(false);
    }
  }

  /**
   * Re-selects the current upload type with the flag set to true, while the forward paths in
   * handlePhoto pass false after advancing the step.
   */
  public void returnToCapture() {
    cameraViewModel.selectPhotoType(cameraViewModel.getUploadDocumentType(), true);
  }


  @Override
  public void onPause() {
    super.onPause();
    resumed.set(false);
    // Clearing firstRun stops livenessObserver from launching the liveness screen while the
    // fragment is paused.
    cameraViewModel.firstRun.set(false);

  }

  @Override
  public void onStop() {
    super.onStop();


  }

  @Override
  public void onStart() {
    super.onStart();
    LoggingHelper.FrgamentsInfo("onStartFaceCameraSessionResults");

  }


  @Override
  public void onResume() {
    super.onResume();
    resumed.set(true);
    // Restores firstRun so a liveness init response that arrives now can launch the preview.
    cameraViewModel.firstRun.set(true);

  }


  @Override
  public void onDestroyView() {
    super.onDestroyView();
    LoggingHelper.onDestroyView(FaceResultFragment.class.getSimpleName());
    // Nulling these lets the null checks in the observers and showResult skip views from a
    // destroyed hierarchy.
    fullScreenResultImage = null;
    resultImage = null;
    showImageLayout = null;
    cameraView = null;
    resultTextView = null;
    nextButton = null;
    recreateButton = null;
    ((CameraPreviewActivity)getActivity()).setSupportActionBar(null);

    // Drops any queued callbacks so none run against the destroyed view.
    firstHandler.removeCallbacksAndMessages(null);
    secondHandler.removeCallbacksAndMessages(null);
    thirdHandler.removeCallbacksAndMessages(null);
    fourthHandler.removeCallbacksAndMessages(null);

  }

  /**
   * Only the bold typeface is applied, to all four text-bearing views; regularFont is not used.
   */
  public void applyFonts(Typeface regularFont, Typeface boldFont)
  {
    if(boldFont == null)
      return;

    backTextView.setTypeface(boldFont);
    nextButton.setTypeface(boldFont);
    recreateButton.setTypeface(boldFont);
    resultTextView.setTypeface(boldFont);
  }

  public void goBack()
  {
    // Back navigation is delegated to the activity's own back handling.
    getActivity().onBackPressed();
  }

  /**
   * Returns early when detached, because both color lookups need the activity context.
   */
  private void applyThemeColors() {
    if (getActivity() == null)
      return;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
      DrawableCompat.setTint(backImage.getDrawable(), ContextCompat.getColor(getActivity(), R.color.gallazaFaceResultsCameraBackArrowColor));
    }
    else {
      // On older versions the drawable is mutated first, so the SRC_IN color filter changes only
      // this view's copy and not other users of the same drawable resource.
      backImage.getDrawable().mutate().setColorFilter(ContextCompat.getColor(getActivity(), R.color.gallazaFaceResultsCameraBackArrowColor), PorterDuff.Mode.SRC_IN);
    }

    backTextView.setTextColor(getResources().getColor(R.color.gallazaFaceResultsBackTextViewColor));
    resultTextView.setTextColor(getResources().getColor(R.color.gallazaFaceResultsInformationTextViewColor));
  }

}
