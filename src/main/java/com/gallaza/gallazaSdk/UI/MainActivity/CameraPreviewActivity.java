/*
 * Runs the whole identification flow in one activity. It sets up the toolbar and the document-type
 * list, then swaps capture screens (splash, agreement, document camera, auto scanning, face
 * session, face and document results, authentication) in and out as Boolean LiveData flags in
 * CameraViewModel change. Each screen has an observe method that adds its fragment when its flag
 * becomes true and removes it when false, and a fragment tag prevents duplicates, so screens
 * change by setting view-model flags. After a session succeeds, tokenPollRunnable polls the
 * authentication result through sessionHandler until processing reports FINISHED. Errors and final
 * results end the activity either through setResult or through GallazaController's static fields
 * followed by notifyFinish, usually after errorDelay or successDelay.
 */
package com.gallaza.gallazaSdk.UI.MainActivity;

import sdk.internal.app.flow.agreement.view.InitialAgreementFragment;
import sdk.internal.app.flow.state.CaptureState;
import app.api.MainApiFactory;
import app.api.Resource2;
import sdk.internal.app.ui.authentication.AuthenticationFragment;
import app.face.camera.DocumentCameraFragment;
import app.face.camera.FaceCameraSessionFragment;
import app.face.result.DocumentResultFragment;
import app.face.result.FaceResultFragment;
import sdk.internal.app.ui.splash.SplashFragment;

import android.Manifest;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController;
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings;
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal;
import com.gallaza.gallazaSdk.SdkResponseModels.ExitCode;
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaError;
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaErrorResponse;
import com.gallaza.gallazaSdk.ViewModelsCoreLogic.CameraViewModel;
import com.gallaza.gallazaSdk.ViewModelsCoreLogic.LivenessesViewModel;
import com.gallaza.gallazaSdk.helpers.GallazaIdentificationStatus;
import com.gallaza.gallazaSdk.helpers.IdentificationResultMapper;
import com.gallaza.gallazaSdk.helpers.enums.AuthentificationResult;
import com.gallaza.gallazaSdk.helpers.enums.FontEnum;
import com.gallaza.idenfyliveness.GallazaLivenessHelper;
import com.gallaza.standin.DocumentScanningFragment;
import com.gallaza.idenfysdk.core.domain.networkrepo.ErrorsHelper;
import com.gallaza.idenfysdk.core.features.OnDocumentScanningFeatureListener;
import com.gallaza.idenfysdk.core.internal.settings.GallazaInternalSettings;
import com.gallaza.idenfysdk.core.logging.LoggingHelper;
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeClass;
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeEnum;
import com.gallaza.idenfysdk.core.models.documentTypeData.Step;
import com.gallaza.idenfysdk.core.models.documentTypeData.UploadDocumentPhotoType;
import com.gallaza.idenfysdk.core.networking.Status;
import com.gallaza.idenfysdk.core.networking.models.requestBodies.AuthTokenRequest;
import com.gallaza.idenfysdk.core.security.VigenereCipher;
import com.gallazaSdk.R;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CameraPreviewActivity extends AppCompatActivity implements AuthenticationFragment.RetakeListener,
    DocumentCameraFragment.BackListener, InitialAgreementFragment.AgreementListener,
    AuthenticationFragment.AuthCallback, SplashFragment.SplashListener, DocumentTypeAdapter.DocumentTypeListener,
    OnDocumentScanningFeatureListener
{
    /**
     * Activity-scoped view model that holds every screen flag, the current document type, the
     * session and the auth result; it outlives recreation, which is why onCreate branches on its
     * freshStart flag.
     */
    private CameraViewModel cameraViewModel;

    /**
     * Supplies the liveness helper whose LiveData fields drive the observeZoom methods; when
     * createLivenessHelper returns null, onCreate registers none of those observers and
     * initZoomSdk does nothing.
     */
    private LivenessesViewModel livenessesViewModel;

    /**
     * Last document type passed to requestDocumentCapture, kept so onPostResume can start capture
     * once a camera permission request has been granted.
     */
    private DocumentTypeClass documentTypeClass;

    private RecyclerView documentsRecyclerView;

    public TextView toolbarTitle;

    private TextView selectDocumentTypeView;

    /**
     * Bundle keys written in onSaveInstanceState and read back in restoreInstanceState; both sides
     * must use the same strings or a recreated activity restores nothing.
     */
    private String authenticationResultKey = "authenticationResultResponseLiveData";
    private String gallazaErrorKey = "gallazaErrorResponse";
    private String settingsKey = "settings";
    private String internalSettingsKey = "internalSettings";

    /**
     * Set when checkCameraPermission had to ask for the camera permission.
     */
    private boolean cameraPermissionRequested = false;

    //Fragment tags
    private String authenticationFragmentTag = "AuthenticationFragment";

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult ignores answers
     * carrying any other code.
     */
    private int cameraPermissionRequestCode = 44444;

    /**
     * Tags by which the fragment manager finds each screen: the show methods use them to avoid
     * adding a second copy, and onBackPressed and isCaptureFlowActive use them to tell which
     * screens are present.
     */
    private String splashFragmentTag = "SplashScreenFragment";
    private String cameraSessionFragmentTag = "DocumentsCameraSessionFragment";
    private String documentScanningFragmentTag = "DocumentScanningFragment";
    private String initialAgreementFragmentTag = "InitialAgreementFragment";

    /**
     * Set by onRequestPermissionsResult on a grant and consumed once in onPostResume, which then
     * starts capture for documentTypeClass and clears it again.
     */
    private boolean permissionGranted;
    /**
     * Delay in milliseconds that handleError waits before finishing; a non-zero getSeconds value
     * on an error replaces it, and the replacement remains for later errors.
     */
    private Integer errorDelay = 1000;
    /**
     * Delay in milliseconds that the result observer waits before finishing when the success
     * results view is visible.
     */
    private Integer successDelay = 1200;
    /**
     * Keeps onDocumentTypeClicked from starting a second capture while one is being requested; it
     * is released when the permission check fails or when the selected document type has been
     * applied.
     */
    private boolean documentPickInProgress;
    /**
     * Set when the app goes to background while no authentication screen is showing;
     * restoreDocumentSelection clears it again.
     */
    private boolean authenticationPaused = false;
    /**
     * Set once the camera permission was refused, after which requestDocumentCapture shows a
     * snackbar asking for manual permission instead of staying silent.
     */
    private boolean permissionDenied = false;
    /**
     * Separate handlers per purpose so each can be cleared on its own: sessionHandler's polls are
     * dropped in onStop and whenever polling ends, while onDestroy clears all four.
     */
    private Handler successHandler = new Handler();
    private Handler errorHandler = new Handler();
    private Handler sessionHandler = new Handler();
    private Handler splashHandler = new Handler();

    private AppCompatImageView backImageView;

    /**
     * Converts the internal result into the response handed back to the host, both in the result
     * intent and in the static result field.
     */
    private IdentificationResultMapper authenticationResultMapper = new IdentificationResultMapper();

    Animation.AnimationListener animationListener = new Animation.AnimationListener()
    {
        public void onAnimationStart(Animation animation)
        {
        }

        public void onAnimationEnd(Animation animation)
        {
        }

        public void onAnimationRepeat(Animation animation)
        {
        }
    };

    Toolbar toolbar;

    // Polls the authentication result again
    Runnable tokenPollRunnable = new Runnable()
    {
        // Marks polling as active and clears disposed before fetching, so the fetch may schedule
        // exactly one follow-up poll if the result is not yet FINISHED; the fetch sets disposed
        // again when it does so.
        @Override
        public void run()
        {
            cameraViewModel.initialized.set(true);

            cameraViewModel.disposed.set(false);

            fetchAuthenticationResult();
        }
    };

    AlertDialog startOverDialog;
    AlertDialog abortDialog;
    AppBarLayout appBarLayout;

    /**
     * Shows the authentication screen once; the tag check keeps repeated true values of
     * faceCaptured from stacking copies. Its presence is what onBackPressed,
     * restoreDocumentSelection and the background observer test to know the flow has reached the
     * result stage.
     */
    private void showAuthenticationFragment()
    {
        if (getSupportFragmentManager().findFragmentByTag(authenticationFragmentTag) == null)
        {
            LoggingHelper.FrgamentsInfo("authAdded");
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            AuthenticationFragment authenticationFragment = new AuthenticationFragment();
            fragmentTransaction.add(R.id.newMain, authenticationFragment, authenticationFragmentTag);
            fragmentTransaction.replace(R.id.newMain, authenticationFragment, authenticationFragmentTag);
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            fragmentTransaction.commit();
        }
    }

    /**
     * A true loading flag adds the splash; false removes it after a short delay rather than at
     * once, and null is skipped.
     */
    private void observeSplashState()
    {
        cameraViewModel.getLoadingVisible().observe(this, visible -> {
            if (visible == null)
                return;
            if (visible)
            {
                addSplashFragment();
            }
            else
            {
                removeSplashDelayed();
            }
        });
    }

    /**
     * The termsAccepted flag switches the automatic document-scanning screen; onRetake sets it for
     * a FRONT step when the partner enables mobile auto scanning.
     */
    private void observeDocumentScanning()
    {
        cameraViewModel.getTermsAccepted().observe(this, visible -> {
            if (visible != null)
            {
                if (visible)
                {
                    showDocumentScanningFragment();
                }
                else
                {
                    removeDocumentScanningFragment();
                }
            }
        });
    }

    /**
     * The livenessCheckPassed flag toggles the face result screen, which showFaceResult adds over
     * the face session instead of replacing it.
     */
    private void observeFaceResult()
    {
        cameraViewModel.getLivenessCheckPassed().observe(this, visible -> {
            if (visible)
            {
                showFaceResult();
            }
            else
            {
                removeFaceResult();
            }
        });
    }

    /**
     * The stepsLoading flag toggles the face camera session; onDocumentPicture and onRetake set it
     * true when the next step is the face.
     */
    private void observeFaceSession()
    {
        cameraViewModel.getStepsLoading().observe(this, visible -> {
            if (visible != null)
            {
                if (visible)
                {
                    showFaceCameraSession();
                }
                else
                {
                    removeFaceSession();
                }
            }
        });
    }

    /**
     * Turns a reported liveness error into a GallazaError with the face-liveness identifier and
     * localized message and passes it to setError, from where handleError ends the flow.
     */
    private void observeZoomError()
    {
        livenessesViewModel.observeZoomError().observe(this, zoomError -> {
            if (zoomError != null)
            {
                // The error LiveData is reset to null before handling, so the same value is not
                // handled again when an observer re-subscribes and LiveData redelivers its last
                // value.
                livenessesViewModel.createLivenessHelper().zoomErrorOccured.setValue(null);
                if (cameraViewModel == null)
                    return;

                cameraViewModel.setError(
                    new GallazaError(new GallazaErrorResponse(ErrorsHelper.FACE_LIVENESSS_ERROR_IDENTIFIER,
                                                            getApplication().getResources().getString(R.string
                                                                                                          .GALLAZA_FACE_LIVENESS_MESSAGE)
                    ), true, 1200));
            }
        });
    }

    private void observeDocumentResult()
    {
        cameraViewModel.documentResultVisible.observe(this, visible -> {
            if (visible)
            {
                if (getSupportFragmentManager().findFragmentByTag("DOCUMENT_PHOTO_RESULT_FRAGMENT") == null)
                {
                    LoggingHelper.FrgamentsInfo("addingDocumentResultFragemnt");
                    DocumentResultFragment fragment = new DocumentResultFragment();
                    getSupportFragmentManager().beginTransaction()
                    .add(R.id.newMain, fragment, "DOCUMENT_PHOTO_RESULT_FRAGMENT").commit();
                }
            }
            else
            {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("DOCUMENT_PHOTO_RESULT_FRAGMENT");
                if (fragment != null)
                {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                }
            }
        });
    }

    /**
     * A pair whose first element is true means the liveness session produced a result: the second
     * element starts the liveness check and the stored photo is added and uploaded for the current
     * step. A null pair or a false first element marks the liveness check as not passed, which
     * removes the face result screen.
     */
    private void observeZoomResponse()
    {
        livenessesViewModel.observeZoomSessionResponse().observe(this, pair -> {
            if (pair != null && pair.first)
            {
                // Cleared first so that a re-attached observer after recreation does not upload
                // the same photo again.
                livenessesViewModel.createLivenessHelper().zoomSessionResponse.setValue(null);
                if (cameraViewModel == null)
                    return;

                // Without a current document type there is no step position to upload to, so the
                // response is dropped after being cleared.
                if (cameraViewModel.currentDocumentType == null)
                {
                    return;
                }

                cameraViewModel.startLivenessCheck(pair.second);

                // The photo is added before uploading so uploadPhoto finds it at the current step
                // position.
                cameraViewModel.addPhoto(cameraViewModel.photo);

                cameraViewModel.uploadPhoto(cameraViewModel.getUploadDocumentType(),
                                            cameraViewModel.currentDocumentType.getCurrentStepPosition()
                );
            }
            else
            {
                cameraViewModel.setLivenessCheckPassed(false);
            }
        });
    }

    /**
     * Liveness success clears the auth result to an empty Resource2 and sets faceCaptured, which
     * opens the authentication screen; the success value is reset to null first so it acts only
     * once.
     */
    private void observeZoomSuccess()
    {
        livenessesViewModel.createLivenessHelper().zoomSessionSuccess.observe(this, livenessSuccess -> {
            if (livenessSuccess != null && livenessSuccess)
            {
                livenessesViewModel.createLivenessHelper().zoomSessionSuccess.setValue(null);
                if (cameraViewModel == null)
                    return;

                if (cameraViewModel.currentDocumentType == null)
                {
                    return;
                }

                // Clearing the result keeps isIdentificationFinished false until polling again
                // reports FINISHED, so back on the authentication screen is ignored meanwhile.
                cameraViewModel.authResultLiveData.setValue(Resource2.empty(null));

                cameraViewModel.setFaceCaptured(true);
            }
        });
    }

    /**
     * When partner info loads successfully and enables the liveness feature, isRetry is set and
     * the liveness SDK is initialised; partner info with the feature off, or a failed or loading
     * resource, does nothing here.
     */
    private void observeResourceData()
    {
        cameraViewModel.resourceStatus.observe(this, resource -> {
            if (resource != null && resource.status == Status.SUCCESS && resource.data != null
                && resource.data.getPartnerInfo().getZoomLiveliness())
            {
                cameraViewModel.isRetry = true;
                initZoomSdk();
            }
        });
    }

    /**
     * Loads the typeface from assets at the configured path into the settings object for later
     * use; an unreadable path only prints the stack trace and setCustomTypeface is not called.
     */
    private void applyCustomFont()
    {
        GallazaSettings settings = GallazaController.getInstance().getSettings();
        if (settings.getCustomFontPath() != null)
        {
            try
            {
                settings.setCustomTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(),
                                                                    settings.getCustomFontPath()));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * The errorShown flag controls the initial agreement screen: true adds it, false resets
     * CaptureState.Holder and removes it; null is skipped.
     */
    private void observeInitialAgreement()
    {
        cameraViewModel.getErrorShown().observe(this, visible -> {
            if (visible != null)
            {
                if (visible)
                {
                    addInitialAgreement();
                }
                else
                {
                    CaptureState.Holder.reset();
                    removeInitialAgreement();
                }
            }
        });
    }

    /**
     * Runs when the app goes to background: unless the authentication screen is present, every
     * capture screen flag is cleared and document selection is enabled again, bringing the user
     * back to the document list.
     */
    private void restoreDocumentSelection()
    {
        if (getSupportFragmentManager().findFragmentByTag(authenticationFragmentTag) == null)
        {
            resetScreens();
            authenticationPaused = false;
            cameraViewModel.documentSelectionEnabled = true;
        }
    }

    /**
     * Finds the toolbar views, installs the toolbar as the action bar and routes both the back
     * image and the navigation icon to onBackPressed, so every back path shares its screen-based
     * logic.
     */
    private void setupViews(Bundle bundle)
    {
        toolbarTitle = findViewById(R.id.toolbar_title);
        selectDocumentTypeView = findViewById(R.id.select_document_type);
        appBarLayout = findViewById(R.id.app_bar_layout);
        if (toolbarTitle != null)
        {
            toolbarTitle.setText(R.string.toolbar_menu_title);
        }
        backImageView = findViewById(R.id.backImage);
        if (backImageView != null)
        {
            backImageView.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    CameraPreviewActivity.this.onBackPressed();
                }
            });
        }
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull makes a missing action bar fail here with a NullPointerException rather
        // than at a later call.
        Objects.requireNonNull(getSupportActionBar()).setElevation(4.0F);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // NOSENSOR keeps the screen in its natural orientation regardless of how the device is
        // turned.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setTheme(R.style.GallazaTheme);
        // The list must exist before applyActionBarSettings and the document-type observer use the
        // views.
        setupRecyclerView();
        applyActionBarSettings();
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                CameraPreviewActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Applies the fonts and shows or hides the app bar from the host settings; with no settings
     * the layout defaults stay.
     */
    private void applyActionBarSettings()
    {
        GallazaSettings settings = GallazaController.getInstance().getSettings();
        if (settings != null)
        {
            applyFontStyles();
            setActionBarVisible(settings.getActionBarEnabled());
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden bar takes no layout space.
     */
    private void setActionBarVisible(Boolean visible)
    {
        appBarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void applyFontStyles()
    {
        GallazaSettings settings = GallazaController.getInstance().getSettings();
        if (settings != null)
        {
            if (selectDocumentTypeView != null)
            {
                selectDocumentTypeView.setTypeface(settings.getGallazaBold(FontEnum.DEFAULT_BOLD));
            }
            if (toolbarTitle != null)
            {
                toolbarTitle.setTypeface(settings.getGallazaFont(FontEnum.DEFAULT_BOLD));
            }
        }
    }

    /**
     * Adds the splash over whatever is in newMain; the tag check makes repeated true values
     * harmless.
     */
    private void addSplashFragment()
    {
        if (getSupportFragmentManager().findFragmentByTag(splashFragmentTag) == null)
        {
            LoggingHelper.FrgamentsInfo("addingSplash");
            SplashFragment fragment = new SplashFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.newMain, fragment, splashFragmentTag).commit();
        }
    }

    // The listener given to GallazaController.initialize is told through the static fields too (notifyFinish)
    private boolean isStaticListenerEnabled()
    {
        // Used as the fallback when activity results are off; with neither this nor activity
        // results set, the finishing paths in handleError, the result observer and the abort
        // dialog finish nothing.
        return GallazaController.getInstance().getSettings().isWithStaticListener()
               || GallazaController.getInstance().mListener != null;
    }

    // Restores the state that was saved in onSaveInstanceState, or starts a new session
    private void restoreInstanceState(Bundle bundle)
    {
        // A non-null bundle means the activity is being recreated; the custom locale is applied
        // first so strings used while restoring come from it.
        if (bundle != null)
        {
            applyCustomLocale();
            // When the view model kept its state (freshStart false) nothing is taken from the
            // bundle, since the view model is already current.
            if (!cameraViewModel.freshStart)
            {
                return;
            }
            GallazaError gallazaError;
            // A saved error means the flow had already failed, so the activity finishes with that
            // error, through setResult or through the static field and notifyFinish.
            if (bundle.getParcelable(gallazaErrorKey) != null
                && (gallazaError = bundle.getParcelable(gallazaErrorKey)) != null)
            {
                if (GallazaController.getInstance().getSettings().isWithActivityResults())
                {
                    Intent intent = new Intent();
                    intent.putExtra(GallazaController.ON_ERROR, gallazaError.getGallazaErrorResponse());
                    setResult(GallazaController.ERROR_CODE, intent);
                    finish();
                }
                else if (isStaticListenerEnabled())
                {
                    GallazaController.gallazaError = gallazaError.getGallazaErrorResponse();
                    notifyFinish(this);
                    finish();
                }
            }
            // A saved APPROVED result is posted again so the result observer finishes the flow;
            // any other result is only stored as savedIdentificationResultResponse, which
            // handleError, the abort dialog and onRetake read later.
            if (bundle.getParcelable(authenticationResultKey) != null)
            {
                AuthenticationResultResponseInternal result =
                    bundle.getParcelable(authenticationResultKey);
                if (result != null && result.getIdentificationStatus()
                    .equalsIgnoreCase(GallazaIdentificationStatus.APPROVED.getStatus()))
                {
                    cameraViewModel.postAuthenticationResult(result);
                }
                else
                {
                    cameraViewModel.savedIdentificationResultResponse = result;
                }
            }
            // Internal settings go back into the session before initializeSession may resume it.
            if (bundle.getParcelable(internalSettingsKey) != null)
            {
                cameraViewModel.session
                .setSettings(bundle.getParcelable(internalSettingsKey));
            }
            // Public settings are put back into the controller singleton, and the session is
            // resumed only when one of the two ways of delivering a result is configured.
            if (bundle.getParcelable(settingsKey) != null)
            {
                GallazaController.getInstance()
                .setSettings(Objects.requireNonNull(bundle.getParcelable(settingsKey)));
                if (GallazaController.getInstance().getSettings().isWithActivityResults() || isStaticListenerEnabled())
                {
                    initializeSession(true, bundle);
                }
            }
        }
        else
        {
            // First start without saved state: a new session is created.
            initializeSession(false, bundle);
        }
    }

    private void observeCameraReady()
    {
        // A successful session result is stored in processUploadCompletion and starts polling. The
        // first poll is posted 9 seconds later, and disposed is set so a repeated success does not
        // post a second one; initialized lets onResume restart polling after the activity returns.
        cameraViewModel.getSessionResult().observe(this, sessionResult -> {
            if (sessionResult != null && sessionResult.status == Status.SUCCESS)
            {
                GallazaController.processUploadCompletion = sessionResult.data;
                cameraViewModel.initialized.set(true);
                if (!cameraViewModel.disposed.get())
                {
                    sessionHandler.postDelayed(tokenPollRunnable, 9000L);
                    cameraViewModel.disposed.set(true);
                }
            }
        });
    }

    /**
     * Sets the default Locale and updates the base context's resources, so later string lookups
     * use the language code from settings; without a custom locale the system one stays.
     */
    private void applyCustomLocale()
    {
        if (GallazaController.getInstance().getSettings().getCustomLocale() != null)
        {
            Configuration configuration = getResources().getConfiguration();
            Locale locale = new Locale(GallazaController.getInstance().getSettings().getCustomLocale());
            Locale.setDefault(locale);
            configuration.locale = locale;
            getBaseContext().getResources()
            .updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    /**
     * Starts or resumes the backend session and decides whether the agreement screen comes first.
     * Missing settings end the flow at once with exit code 1 through notifyFinish. With the
     * agreement enabled, a fresh start leaves the agreement to be shown, while a restore whose
     * initial view was already closed skips it and resumes; without the agreement, a restore
     * resumes the session and a fresh start subscribes to partner info.
     */
    private void initializeSession(boolean restored, Bundle bundle)
    {
        applyCustomLocale();
        if (!cameraViewModel.freshStart)
        {
            return;
        }
        if (GallazaController.getInstance().getSettings() == null)
        {
            GallazaController.exitCode = new ExitCode(1);
            notifyFinish(this);
            finish();
            return;
        }
        if (!restored)
        {
            // Only a fresh start creates the session here; the restored branches below resume it
            // instead.
            cameraViewModel.startOrResumeSession();
        }
        applyCustomFont();
        if (GallazaController.getInstance().getSettings().getSetupAgreementFragment())
        {
            if (restored && cameraViewModel.session.getSettings().isInitialViewClosed())
            {
                cameraViewModel.setErrorShown(false);
                cameraViewModel.startOrResumeSession();
            }
        }
        else if (restored)
        {
            cameraViewModel.startOrResumeSession();
            cameraViewModel.setErrorShown(false);
        }
        else
        {
            cameraViewModel.subscribePartnerInfo();
            cameraViewModel.setErrorShown(false);
        }
    }

    /**
     * The consentGiven flag shows the document camera only when the current photo type is known
     * and is not the face photo; false removes it, and null is skipped.
     */
    private void observeCameraVisibility()
    {
        cameraViewModel.getConsentGiven().observe(this, new Observer<Boolean>()
        {
            @Override
            public void onChanged(@Nullable Boolean visible)
            {
                if (visible != null)
                {
                    if (visible)
                    {
                        if (cameraViewModel.getPhotoType().getValue() != null
                            && cameraViewModel.getPhotoType().getValue() != UploadDocumentPhotoType.FACE_PHOTO)
                        {
                            //we are pusing this here, as we dont need it to show up here when we are on the face photo
                            showCameraFragment();
                        }
                    }
                    else
                    {
                        removeCameraFragment();
                    }
                }
            }
        });
    }

    /**
     * The faceCaptured flag switches the authentication screen; it is set by liveness success, by
     * onDocumentPicture after the last step, and by errors that terminate without waiting.
     */
    private void observeAuthVisibility()
    {
        cameraViewModel.getFaceCaptured().observe(this, new Observer<Boolean>()
        {
            @Override
            public void onChanged(@Nullable Boolean visible)
            {
                if (visible != null)
                {
                    if (visible)
                    {
                        showAuthenticationFragment();
                    }
                    else
                    {
                        removeAuthenticationFragment();
                    }
                }
            }
        });
    }

    /**
     *
     * this method handles errors which occurred during scanning
     */
    private void handleError(GallazaError gallazaError)
    {
        // faceCapturing is a once-only latch shared with the result observer: the first error or
        // result to arrive sets it and later ones are ignored, so only one path finishes the
        // activity.
        if (cameraViewModel.faceCapturing)
        {
            return;
        }
        // A stored non-approved result takes precedence: it is delivered through the result
        // observer instead of the error.
        if (cameraViewModel.savedIdentificationResultResponse != null)
        {
            LoggingHelper.logInfo("gallazaError", "savedIdentificationResultResponsenotnull");
            cameraViewModel.postAuthenticationResult(cameraViewModel.savedIdentificationResultResponse);
            return;
        }
        if (gallazaError == null)
        {
            return;
        }
        cameraViewModel.faceCapturing = true;
        // When the host turned off the error results view, the activity finishes immediately with
        // the error in the result intent and no delay.
        if (GallazaController.getInstance().getSettings() != null && !GallazaController.getInstance().getSettings()
            .getGallazaIdentificationResultsSettings().isErrorResultsViewVisible())
        {
            LoggingHelper.logInfo("gallazaError", "terminatingGallazaErrorWithCustomSettings");
            GallazaErrorResponse gallazaErrorResponse = gallazaError.getGallazaErrorResponse();
            Intent intent = new Intent();
            intent.putExtra(GallazaController.ON_ERROR, gallazaErrorResponse);
            setResult(GallazaController.ERROR_CODE, intent);
            notifyFinish(this);
            finish();
            return;
        }
        // A non-zero getSeconds value replaces errorDelay for this and every later error; 0 keeps
        // the current delay, 1000 at start.
        if (gallazaError.getSeconds() != 0)
        {
            errorDelay = gallazaError.getSeconds();
        }
        // Errors that terminate without waiting show the authentication screen while the delay
        // runs.
        if (gallazaError.getTerminateWithoutWaitingResult())
        {
            cameraViewModel.setFaceCaptured(true);
        }
        // After the delay the error goes back through setResult when activity results are on,
        // otherwise through the static gallazaError field and notifyFinish.
        errorHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (GallazaController.getInstance().getSettings().isWithActivityResults())
                {
                    LoggingHelper.logInfo("gallazaError", "terminatingRegularWay");
                    GallazaErrorResponse gallazaErrorResponse = gallazaError.getGallazaErrorResponse();
                    Intent intent = new Intent();
                    intent.putExtra(GallazaController.ON_ERROR, gallazaErrorResponse);
                    setResult(GallazaController.ERROR_CODE, intent);
                    notifyFinish(CameraPreviewActivity.this);
                    finish();
                }
                else if (isStaticListenerEnabled())
                {
                    GallazaController.gallazaError = gallazaError.getGallazaErrorResponse();
                    notifyFinish(CameraPreviewActivity.this);
                    finish();
                }
            }
        }, errorDelay);
    }

    /**
     * Connects the error LiveData to handleError and the final result to finishing the activity;
     * both share the faceCapturing latch, so the first outcome to arrive ends the flow and later
     * ones are dropped.
     */
    private void registerErrorObservers()
    {
        cameraViewModel.getErrorLiveData().observe(this, error -> handleError(error));

        cameraViewModel.authResultValue.observe(this, result -> {
            if (result != null)
            {
                if (cameraViewModel.faceCapturing)
                {
                    return;
                }
                cameraViewModel.faceCapturing = true;

                // With the success results view turned off, the mapped result is returned in the
                // intent at once, skipping successDelay.
                if (!cameraViewModel.settings.getGallazaIdentificationResultsSettings().isSuccessResultsViewVisible())
                {
                    LoggingHelper.logInfo("gallazaError", "terminatingGallazaSucessWithCustomSettings");
                    Intent intent = new Intent();
                    intent.putExtra(GallazaController.ON_AUTHENTICATION_RESULT,
                                     authenticationResultMapper.toAuthenticationResultResponse(result)
                    );
                    setResult(GallazaController.AUTHENTICATION_RESULT_CODE, intent);

                    notifyFinish(CameraPreviewActivity.this);

                    finish();

                    return;
                }

                // Otherwise the result screen stays for successDelay (1200 ms) before finishing,
                // through setResult or through the static authenticationResultResponse and
                // notifyFinish.
                successHandler.postDelayed(new Runnable()
                {
                    @Override public void run()
                    {
                        if (GallazaController.getInstance().getSettings().isWithActivityResults())
                        {
                            LoggingHelper.logInfo("gallazaError", "terminatingGallazaSucessWithRegularSettings");
                            Intent intent = new Intent();
                            intent.putExtra(GallazaController.ON_AUTHENTICATION_RESULT,
                                            authenticationResultMapper.toAuthenticationResultResponse(result)
                            );
                            setResult(GallazaController.AUTHENTICATION_RESULT_CODE, intent);
                            notifyFinish(CameraPreviewActivity.this);
                            finish();
                        }
                        else if (isStaticListenerEnabled())
                        {
                            LoggingHelper.logInfo("gallazaError", "savedIdentificationResultResponselegacynull");
                            GallazaController.authenticationResultResponse = authenticationResultMapper.toAuthenticationResultResponse(
                                result);
                            notifyFinish(CameraPreviewActivity.this);
                            finish();
                        }
                    }
                }
                                          , successDelay);
            }
        });
    }

    /**
     * Anchored to newMain so it appears over whichever capture screen is current.
     */
    private void showSnackbar(String message)
    {
        Snackbar.make(findViewById(R.id.newMain), message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Closing the agreement is what enables taps on the document list.
     */
    private void removeInitialAgreement()
    {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(initialAgreementFragmentTag);
        if (fragment != null)
        {
            cameraViewModel.documentSelectionEnabled = true;
            LoggingHelper.FrgamentsInfo("removingInitialAgre");
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    /**
     * Removes the splash 300 ms after loading ends. commitAllowingStateLoss lets the removal go
     * through even if state was saved meanwhile, where plain commit would throw. Selection is
     * enabled here only when no agreement screen follows; otherwise removeInitialAgreement enables
     * it.
     */
    private void removeSplashDelayed()
    {
        splashHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(splashFragmentTag);
                if (fragment != null)
                {
                    if (GallazaController.getInstance().getSettings() != null
                        && !GallazaController.getInstance().getSettings().getSetupAgreementFragment())
                    {
                        cameraViewModel.documentSelectionEnabled = true;
                    }
                    LoggingHelper.FrgamentsInfo("removingsplash");
                    getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            }
        }, 300L);
    }

    /**
     * The agreement goes into setupContainer rather than newMain, so capture screens replaced in
     * newMain do not remove it.
     */
    private void addInitialAgreement()
    {
        if (getSupportFragmentManager().findFragmentByTag(initialAgreementFragmentTag) == null)
        {
            LoggingHelper.FrgamentsInfo("addingInitial");
            InitialAgreementFragment fragment = new InitialAgreementFragment();
            getSupportFragmentManager().beginTransaction()
            .add(R.id.setupContainer, fragment, initialAgreementFragmentTag)
            .commit();
        }
    }

    /**
     * Asks whether to start over. Confirming restarts the session, clears the auth result, closes
     * every capture screen and enables document selection again, returning the user to the
     * document list.
     */
    private void showStartOverDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.gallaza_start_over_alert_title);
        builder.setMessage(R.string.gallaza_start_over_alert_message);
        builder.setPositiveButton(R.string.no_alert_button, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        // The negative button confirms starting over
        builder.setNegativeButton(getResources().getString(R.string.yes_alert_button),
                                  new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                cameraViewModel.startOver();
                cameraViewModel.authResultLiveData.setValue(Resource2.empty(null));
                resetScreens();
                cameraViewModel.documentSelectionEnabled = true;
                dialog.dismiss();
            }
        });
        startOverDialog = builder.create();
        startOverDialog.show();
        // Button colours are set after show because the dialog's buttons exist only once it has
        // been shown.
        startOverDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        .setTextColor(getResources().getColor(R.color.gallazaColorPrimary));
        startOverDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        .setTextColor(getResources().getColor(R.color.gallazaColorAccent));
    }

    /**
     * Sets every capture screen flag to false, so each observer removes its fragment; the splash
     * and agreement flags are left unchanged.
     */
    private void resetScreens()
    {
        cameraViewModel.documentResultVisible.setValue(false);
        cameraViewModel.setFaceCaptured(false);
        cameraViewModel.setLivenessCheckPassed(false);
        cameraViewModel.setStepsLoading(false);
        cameraViewModel.setConsentGiven(false);
        cameraViewModel.setTermsAccepted(false);
    }

    /**
     * Asks whether to leave the identification. Confirming delivers a stored result if one exists;
     * otherwise the flow ends with exit code 1 through setResult or through the static exitCode
     * field and notifyFinish.
     */
    private void showAbortDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.gallaza_abort_identification_alert_title);
        builder.setMessage(R.string.gallaza_abort_identification_alert_message);
        builder.setPositiveButton(R.string.no_alert_button, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        // The negative button confirms aborting the identification
        builder.setNegativeButton(R.string.yes_alert_button, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                if (cameraViewModel.savedIdentificationResultResponse != null)
                {
                    cameraViewModel.postAuthenticationResult(cameraViewModel.savedIdentificationResultResponse);
                    return;
                }
                if (GallazaController.getInstance().getSettings().isWithActivityResults())
                {
                    Intent intent = new Intent();
                    intent.putExtra(GallazaController.ON_USER_EXIT, new ExitCode(1));
                    setResult(GallazaController.USER_EXIT_CODE, intent);
                    notifyFinish(CameraPreviewActivity.this);
                    finish();
                }
                else if (isStaticListenerEnabled())
                {
                    GallazaController.exitCode = new ExitCode(1);
                    notifyFinish(CameraPreviewActivity.this);
                    finish();
                    dialog.dismiss();
                }
            }
        });
        abortDialog = builder.create();
        abortDialog.show();
        abortDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        .setTextColor(getResources().getColor(R.color.gallazaColorPrimary));
        abortDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        .setTextColor(getResources().getColor(R.color.gallazaColorAccent));
    }

    /**
     * Asks for the camera permission under cameraPermissionRequestCode; the answer arrives in
     * onRequestPermissionsResult.
     */
    private void requestCameraPermission()
    {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, cameraPermissionRequestCode);
        }
        else
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, cameraPermissionRequestCode);
        }
    }

    /**
     * Tells the listener given to GallazaController.initialize how the flow ended, while the static
     * result fields hold the outcome; the fields are cleared after it.
     */
    public static void notifyFinish(Context context)
    {
        GallazaController controller = GallazaController.getInstance();
        GallazaSettings settings = controller.getSettings();
        // Returns without reporting when no listener was given or when activity results or the
        // static listener mode is set.
        if (controller.mListener == null || settings.isWithActivityResults() || settings.isWithStaticListener())
        {
            return;
        }
        // The first non-null field decides the outcome, in the order error, result, exit; for
        // example with both gallazaError and exitCode set the listener receives ON_ERROR. With all
        // three null nothing is reported and nothing is cleared.
        AuthentificationResult result = GallazaController.gallazaError != null ? AuthentificationResult.ON_ERROR
            : GallazaController.authenticationResultResponse != null ? AuthentificationResult.ON_AUTHENTICATION_RESULT
            : GallazaController.exitCode != null ? AuthentificationResult.ON_USER_EXIT : null;
        if (result != null)
        {
            controller.mListener.onAutentification(result);
            GallazaController.gallazaError = null;
            GallazaController.authenticationResultResponse = null;
            GallazaController.exitCode = null;
        }
    }

    /**
     * A plain LinearLayoutManager lays the document types out as a vertical list.
     */
    private void setupRecyclerView()
    {
        documentsRecyclerView = findViewById(R.id.documentsRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        documentsRecyclerView.setLayoutManager(layoutManager);
    }

    private void observeDocumentTypes()
    {
        // Every new list builds a fresh adapter with this activity as listener and the default
        // font; a null list keeps the current adapter.
        cameraViewModel.getDocumentList().observe(this, documentTypes -> {
            if (documentTypes != null)
            {
                DocumentTypeAdapter documentTypeAdapter = new DocumentTypeAdapter(documentTypes,
                                                                                  this,
                                                                                  this,
                                                                                  GallazaController.getInstance()
                                                                                  .getSettings()
                                                                                  .getGallazaFont(FontEnum.DEFAULT)
                );
                documentsRecyclerView.setAdapter(documentTypeAdapter);
            }
        });
    }

    /**
     * Uses replace, so the document camera becomes the only fragment in newMain; returns whether a
     * new fragment was created.
     */
    private boolean showCameraFragment()
    {
        boolean added = false;
        if (getSupportFragmentManager().findFragmentByTag(cameraSessionFragmentTag) == null)
        {
            LoggingHelper.FrgamentsInfo("addingCamera");
            added = true;
            DocumentCameraFragment cameraPreviewFragment = new DocumentCameraFragment();
            getSupportFragmentManager().beginTransaction()
            .replace(R.id.newMain, cameraPreviewFragment, cameraSessionFragmentTag)
            .commit();
        }
        return added;
    }

    /**
     * Also replaces newMain's content, so auto scanning and the manual camera are not present at
     * the same time.
     */
    private void showDocumentScanningFragment()
    {
        if (getSupportFragmentManager().findFragmentByTag(documentScanningFragmentTag) == null)
        {
            getSupportFragmentManager().beginTransaction()
            .replace(R.id.newMain, new DocumentScanningFragment(), documentScanningFragmentTag)
            .commit();
        }
    }

    private void removeDocumentScanningFragment()
    {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(documentScanningFragmentTag);
        if (fragment != null)
        {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    private void observeDocumentTypeSelection()
    {
        // On a successful document type result the upload type is applied and auto scanning is
        // checked for the chosen type; the LiveData is then reset to empty so the same result does
        // not start capture again when observed anew.
        cameraViewModel.getDocumentTypeResult().observe(this, result -> {
            if (result != null && result.status != Status.LOADING && result.status == Status.SUCCESS)
            {
                cameraViewModel.applyUploadDocumentType(cameraViewModel.currentDocumentType);
                selectDocumentType(result.data.getDocumentTypeEnum());
                cameraViewModel.documentTypeResult.setValue(Resource2.empty(null));
            }
        });
    }

    /**
     * checkAutoScanning decides the next screen; the pick guard is then released so a later tap
     * can start another capture.
     */
    private void selectDocumentType(DocumentTypeEnum documentTypeEnum)
    {
        cameraViewModel.checkAutoScanning(documentTypeEnum);
        documentPickInProgress = false;
    }

    /**
     * True only when the latest auth result has data, is not loading, and its processing status
     * equals FINISHED ignoring case; back on the authentication screen does nothing until then.
     */
    private boolean isIdentificationFinished()
    {
        return cameraViewModel.authResultLiveData.getValue() != null
               && ((Resource2)cameraViewModel.authResultLiveData.getValue()).data != null
               && ((Resource2)cameraViewModel.authResultLiveData.getValue()).status != Status.LOADING
               && ((AuthenticationResultResponseInternal)((Resource2)cameraViewModel.authResultLiveData.getValue()).data)
                  .getProcessingStatus() != null
               && ((AuthenticationResultResponseInternal)((Resource2)cameraViewModel.authResultLiveData.getValue()).data)
                  .getProcessingStatus().equalsIgnoreCase("FINISHED");
    }

    /**
     * View models are fetched first because restoreInstanceState and every observer use them. A
     * fresh view model gets all screens reset, with document selection enabled only for a
     * recreation from a bundle. A view model that kept its state has its screen flags cleared
     * except faceCaptured, and if the face was captured, polling is stopped. Then state is
     * restored, the layout set and the observers registered.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        livenessesViewModel = ViewModelProviders.of(this).get(LivenessesViewModel.class);
        cameraViewModel = ViewModelProviders.of(this).get(CameraViewModel.class);
        if (cameraViewModel.freshStart)
        {
            if (savedInstanceState != null)
            {
                cameraViewModel.documentSelectionEnabled = true;
            }
            else
            {
                cameraViewModel.documentSelectionEnabled = false;
            }
            resetScreens();
        }
        else
        {
            // faceCaptured is kept so the authentication screen stays; clearing initialized also
            // stops onResume from restarting polling.
            if (cameraViewModel.getFaceCaptured().getValue() != null && cameraViewModel.getFaceCaptured().getValue())
            {
                cameraViewModel.initialized.set(false);
                sessionHandler.removeCallbacksAndMessages(null);
            }
            cameraViewModel.documentResultVisible.setValue(false);
            cameraViewModel.setLivenessCheckPassed(false);
            cameraViewModel.setStepsLoading(false);
            cameraViewModel.setConsentGiven(false);
            cameraViewModel.setTermsAccepted(false);
        }
        restoreInstanceState(savedInstanceState);
        observeCameraReady();
        setContentView(R.layout.activity_main_new);
        setupViews(savedInstanceState);
        observeDocumentScanning();
        observeCameraVisibility();
        observeFaceSession();
        observeAuthVisibility();
        observeInitialAgreement();
        observeSplashState();
        registerErrorObservers();
        observeDocumentTypes();
        observeDocumentResult();
        observeFaceResult();
        observeDocumentTypeSelection();
        // Errors from observeErrors are forwarded into errorLiveData, so they reach handleError
        // like every other error.
        cameraViewModel.observeErrors().observe(this, error -> {
            if (error != null)
            {
                cameraViewModel.errorLiveData.postValue(error);
            }
        });
        if (livenessesViewModel.createLivenessHelper() != null)
        {
            observeZoomResponse();
            observeResourceData();
            observeZoomSuccess();
            observeZoomError();
        }
        // foregroundListener follows the whole process lifecycle, so foregroundState reports the
        // app going to background rather than this activity pausing.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(cameraViewModel.foregroundListener);
        cameraViewModel.foregroundState.observe(this, backgrounded -> {
            if (backgrounded == null)
            {
                return;
            }
            // Going to background ends freshStart, so a later recreation keeps the view model
            // state instead of reading the bundle. Outside the authentication screen any pending
            // static outcome is reported, and the screens go back to the document list.
            if (backgrounded)
            {
                if (cameraViewModel.freshStart)
                {
                    cameraViewModel.freshStart = false;
                }
                LoggingHelper.logInfo("onPause", CameraPreviewActivity.class.getSimpleName());
                if (getSupportFragmentManager().findFragmentByTag(authenticationFragmentTag) == null)
                {
                    if (!authenticationPaused)
                    {
                        authenticationPaused = true;
                    }
                    boolean permissionRequested = cameraPermissionRequested;
                    if (getApplicationContext() != null)
                    {
                        notifyFinish(getApplicationContext());
                    }
                }
                restoreDocumentSelection();
            }
        });
    }

    /**
     * Replaces newMain's content with the face camera session; the tag check prevents duplicates.
     */
    public void showFaceCameraSession()
    {
        if (getSupportFragmentManager().findFragmentByTag("FACE_CAMERA_SESSION_FRAGMENT") == null)
        {
            LoggingHelper.FrgamentsInfo("addingFaceCamera");
            FaceCameraSessionFragment fragment = new FaceCameraSessionFragment();
            getSupportFragmentManager().beginTransaction()
            .replace(R.id.newMain, fragment, "FACE_CAMERA_SESSION_FRAGMENT").commit();
        }
    }

    /**
     * Added over the face session rather than replacing it, so removing the result leaves the
     * session underneath.
     */
    public void showFaceResult()
    {
        if (getSupportFragmentManager().findFragmentByTag("FACE_CAMERA_RESULT_FRAGMENT") == null)
        {
            LoggingHelper.FrgamentsInfo("addFaceResult");
            FaceResultFragment fragment = new FaceResultFragment();
            getSupportFragmentManager().beginTransaction()
            .add(R.id.newMain, fragment, "FACE_CAMERA_RESULT_FRAGMENT").commit();
        }
    }

    public void removeFaceSession()
    {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("FACE_CAMERA_SESSION_FRAGMENT");
        if (fragment != null)
        {
            LoggingHelper.FrgamentsInfo("removingFace");
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    public void removeFaceResult()
    {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("FACE_CAMERA_RESULT_FRAGMENT");
        if (fragment != null)
        {
            LoggingHelper.FrgamentsInfo("removingfaceresult");
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a RESULT_OK answer to the liveness verification request is passed to the helper
        // together with the session token; other results and request codes are ignored.
        if (resultCode == RESULT_OK)
        {
            livenessesViewModel.createLivenessHelper();
            if (requestCode == GallazaLivenessHelper.REQUEST_CODE_VERIFICATION)
            {
                livenessesViewModel.createLivenessHelper()
                .handleZoomResults(GallazaController.getInstance().getSettings().getToken(), data);
            }
        }
    }

    /**
     * Applies the custom locale again after a configuration change, because the new configuration
     * carries the system locale; without a custom locale the new configuration is applied
     * unchanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfiguration)
    {
        super.onConfigurationChanged(newConfiguration);
        if (GallazaController.getInstance().getSettings().getCustomLocale() != null)
        {
            Configuration configuration = getResources().getConfiguration();
            Locale locale = new Locale(GallazaController.getInstance().getSettings().getCustomLocale());
            Locale.setDefault(locale);
            configuration.locale = locale;
            getBaseContext().getResources()
            .updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
        }
        else
        {
            getBaseContext().getResources()
            .updateConfiguration(newConfiguration, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    /**
     * Preloads the liveness resources and initialises the liveness SDK with the theme colours,
     * logo, keys and the liveness UI settings from the host settings; without a helper nothing
     * happens.
     */
    public void initZoomSdk()
    {
        if (livenessesViewModel.createLivenessHelper() != null)
        {
            livenessesViewModel.createLivenessHelper().preloadZoomResources(this);

            livenessesViewModel.createLivenessHelper()
            .initialiazeZoomSdk(this, ContextCompat.getColor(this, R.color.gallazaLivenessBackgroundColor),
                                ContextCompat.getColor(this, R.color.gallazaColorAccent), R.drawable.gallaza_logo,
                                "-----BEGIN PUBLIC KEY-----\nMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyzEyODb/p3inHAP5S4kp\nBTcwOdM39eI7Fmw4e1ZFako+cBTbkoSdfyHQjguVr2LPHe/bhzFZ1E5X/hdoUHd+\nrBQUtVu9mCAgDoBOgknDqej/5iXSR3o4UL7WdiIsr7pEWbFnTRSH8hcygBC1F4oh\nlshUbrGczhfCpx19L9OP7e5/jisTltVWYN4JHY/Jk4lw9qes+B7ds8DSny4xKHv3\nB0Ebc9SXoYB1b/ibfrlYYKtZGFhbuLEMxuNuzt9o/cj6INykiNVXkI9xBGJIRor3\nN8s4z8wdAkU/TBzwmKh1NC0sWDPynt6YfU5Gtdi5RSFnBdD9joDhCSCYEZ4eqXXz\nrwIDAQAB\n-----END PUBLIC KEY-----\n",
                                "ZOOM_DEVICE_KEY_PLACEHOLDER",
                                GallazaController.getInstance().getSettings().getGallazaUISettings()
                                .getGallazaLivenessUISettings()
            );
        }
    }

    /**
     * Removes the document camera if present; resetScreens and a false consentGiven reach this
     * through the visibility observer.
     */
    public void removeCameraFragment()
    {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(cameraSessionFragmentTag);
        if (fragment != null)
        {
            LoggingHelper.FrgamentsInfo("removingCameraFragment");
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        LoggingHelper.onStart(CameraPreviewActivity.class.getSimpleName());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // inBackground is cleared, and if polling was active it restarts 3 seconds later, since
        // onStop dropped any pending poll.
        cameraViewModel.inBackground = false;
        if (cameraViewModel.initialized.get())
        {
            sessionHandler.postDelayed(tokenPollRunnable, 3000L);
        }
    }

    /**
     *
     * Makes call to AppServer, to fetch latest available identification result.
     */
    public void fetchAuthenticationResult()
    {
        // The request carries only the session token from settings.
        AuthTokenRequest request = new AuthTokenRequest();
        request.setAuthToken(GallazaController.getInstance().getSettings().getToken());
        MainApiFactory.create().getAuthenticationResult(request).enqueue(new Callback<AuthenticationResultResponseInternal>()
        {
            @Override
            public void onResponse(@NonNull Call<AuthenticationResultResponseInternal> call,
                                   @NonNull Response<AuthenticationResultResponseInternal> response)
            {
                if (response.isSuccessful())
                {
                    AuthenticationResultResponseInternal result = response.body();
                    if (result != null)
                    {
                        // A successful response without processingStatus, like one without a body,
                        // is treated as a server error: polling stops and a terminating error is
                        // set.
                        if (result.getProcessingStatus() == null)
                        {
                            cameraViewModel.initialized.set(false);
                            sessionHandler.removeCallbacksAndMessages(null);
                            cameraViewModel.setError(new GallazaError(new GallazaErrorResponse(
                                getApplication().getApplicationContext().getResources()
                                .getString(R.string.GALLAZA_SERVER_ERROR_IDENTIFIER),
                                getApplication().getResources().getString(R.string.GALLAZA_SERVER_ERROR_MESSAGE)), true));
                            return;
                        }
                        // Not yet FINISHED: the partial result is published and, when no poll is
                        // pending, another is posted 3 seconds later. For example, the first poll
                        // 9 seconds after the session returns a non-FINISHED status;
                        // tokenPollRunnable had cleared disposed, so one follow-up is scheduled
                        // and disposed is set.
                        if (!result.getProcessingStatus().equalsIgnoreCase("FINISHED"))
                        {
                            cameraViewModel.authResultLiveData.setValue(Resource2.success(result));
                            if (!cameraViewModel.disposed.get())
                            {
                                sessionHandler.postDelayed(tokenPollRunnable, 3000L);
                                cameraViewModel.disposed.set(true);
                            }
                        }
                        else
                        {
                            // FINISHED: the final result is published, which makes
                            // isIdentificationFinished true and lets onSaveInstanceState store it,
                            // and polling stops.
                            cameraViewModel.authResultLiveData.setValue(Resource2.success(result));
                            if (result.getProcessingStatus().equalsIgnoreCase("FINISHED"))
                            {
                                cameraViewModel.initialized.set(false);
                                sessionHandler.removeCallbacksAndMessages(null);
                            }
                        }
                    }
                    else
                    {
                        cameraViewModel.initialized.set(false);
                        sessionHandler.removeCallbacksAndMessages(null);
                        cameraViewModel.setError(new GallazaError(new GallazaErrorResponse(
                            getApplication().getApplicationContext().getResources()
                            .getString(R.string.GALLAZA_SERVER_ERROR_IDENTIFIER),
                            getApplication().getResources().getString(R.string.GALLAZA_SERVER_ERROR_MESSAGE)), true));
                    }
                }
                else
                {
                    // HTTP error: polling stops, the error body is parsed leniently into a
                    // GallazaErrorResponse and set as the error; a missing body ends without an
                    // error, and an unparseable body becomes the malformed JSON error.
                    cameraViewModel.initialized.set(false);
                    sessionHandler.removeCallbacksAndMessages(null);
                    JsonParser parser = new JsonParser();
                    try
                    {
                        ResponseBody errorBody = response.errorBody();
                        if (errorBody == null)
                        {
                            return;
                        }
                        try
                        {
                            JsonElement element = parser.parse(errorBody.string());
                            GallazaErrorResponse errorResponse = new GsonBuilder().setLenient()
                            .create().fromJson(element, GallazaErrorResponse.class);
                            cameraViewModel.setError(new GallazaError(errorResponse, true));
                            return;
                        }
                        catch (Exception e)
                        {
                            cameraViewModel.setError(new GallazaError(new GallazaErrorResponse(
                                getApplication().getApplicationContext().getResources()
                                .getString(R.string.MALFORMED_JSON_IDENTIFIER),
                                getApplication().getResources().getString(R.string.MALFORMED_JSON_MESSAGE)), true));
                            e.printStackTrace();
                            return;
                        }
                    }
                    catch (Exception e)
                    {
                        cameraViewModel.setError(new GallazaError(new GallazaErrorResponse(
                            getApplication().getApplicationContext().getResources()
                            .getString(R.string.GALLAZA_SERVER_ERROR_IDENTIFIER),
                            getApplication().getResources().getString(R.string.GALLAZA_SERVER_ERROR_MESSAGE)), true));
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<AuthenticationResultResponseInternal> call, @NonNull Throwable t)
            {
                // A network failure sets a server error but leaves initialized and any pending
                // poll as they were.
                cameraViewModel.setError(new GallazaError(new GallazaErrorResponse(
                    getApplication().getApplicationContext().getResources()
                    .getString(R.string.GALLAZA_SERVER_ERROR_IDENTIFIER),
                    getApplication().getResources().getString(R.string.GALLAZA_SERVER_ERROR_MESSAGE)), true));
            }
        });
    }

    @Override
    protected void onPostResume()
    {
        super.onPostResume();
        // Starts the capture postponed by a permission request: permissionGranted plus the
        // remembered documentTypeClass; the flag is cleared so capture starts once.
        if (permissionGranted && documentTypeClass != null)
        {
            cameraViewModel.beginDocumentCapture(documentTypeClass);
            permissionGranted = false;
        }
    }

    @Override
    protected void onStop()
    {
        // Pending polls are dropped while the activity is not visible; onResume posts a new one if
        // polling is still active.
        sessionHandler.removeCallbacksAndMessages(null);
        super.onStop();
        LoggingHelper.onStop(CameraPreviewActivity.class.getSimpleName());
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        // Stores what restoreInstanceState needs: the current error, the result only once it
        // succeeded with FINISHED status, and both settings objects.
        if (cameraViewModel.getErrorLiveData().getValue() != null)
        {
            GallazaError error = cameraViewModel.getErrorLiveData().getValue();
            bundle.putParcelable(gallazaErrorKey, error);
        }
        Resource2<AuthenticationResultResponseInternal> authResult = cameraViewModel.authResultLiveData.getValue();
        if (authResult != null && authResult.data != null && authResult.status == Status.SUCCESS
            && authResult.data.getProcessingStatus().equalsIgnoreCase("FINISHED"))
        {
            bundle.putParcelable(authenticationResultKey, authResult.data);
        }
        bundle.putParcelable(settingsKey, GallazaController.getInstance().getSettings());
        bundle.putParcelable(internalSettingsKey, cameraViewModel.session.getSettings());
        super.onSaveInstanceState(bundle);
    }

    @Override
    protected void onDestroy()
    {
        // Detaches adapter and layout manager from the list and drops every pending delayed
        // runnable, so none runs against a destroyed activity.
        if (documentsRecyclerView != null)
        {
            documentsRecyclerView.setAdapter(null);
            documentsRecyclerView.setLayoutManager(null);
            documentsRecyclerView.addItemDecoration(null);
            documentsRecyclerView = null;
        }
        if (errorHandler != null)
        {
            errorHandler.removeCallbacksAndMessages(null);
        }
        if (splashHandler != null)
        {
            splashHandler.removeCallbacksAndMessages(null);
        }
        if (successHandler != null)
        {
            successHandler.removeCallbacksAndMessages(null);
        }
        if (sessionHandler != null)
        {
            sessionHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up navigation goes through onBackPressed; true is returned for every item, so no item
        // reaches default handling.
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
        }
        return true;
    }

    /**
     * Returns true when the permission is already granted; otherwise records that it was asked,
     * starts the request and returns false, leaving the start of capture to onPostResume.
     */
    public boolean checkCameraPermission()
    {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            cameraPermissionRequested = true;
            requestCameraPermission();
            return false;
        }
        return true;
    }

    /**
     * Remembers the document type, then starts capture now or after a later grant. When not yet
     * granted the pick guard is released so the user can tap again, and after an earlier refusal a
     * snackbar asks for the permission to be given manually.
     */
    public void requestDocumentCapture(DocumentTypeClass documentType)
    {
        documentTypeClass = documentType;
        if (checkCameraPermission())
        {
            cameraViewModel.beginDocumentCapture(documentType);
        }
        else
        {
            documentPickInProgress = false;
            if (permissionDenied)
            {
                showSnackbar(getResources().getString(R.string.provide_permissions_manually));
            }
        }
    }

    public void removeAuthenticationFragment()
    {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(authenticationFragmentTag);
        if (fragment != null)
        {
            LoggingHelper.FrgamentsInfo("removingAuth");
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    /**
     * Back depends on which screens are present, checked in a fixed order: the authentication
     * screen offers start over only once identification is finished; result, face, camera and
     * scanning screens offer start over; the splash ignores back; the agreement offers abort. On
     * the document list, back reopens the agreement when it is enabled and otherwise offers abort.
     * The order matters because several fragments can exist at once, for example the face result
     * over the face session.
     */
    @Override
    public void onBackPressed()
    {
        Fragment authenticationFragment = getSupportFragmentManager().findFragmentByTag(authenticationFragmentTag);
        Fragment cameraFragment = getSupportFragmentManager().findFragmentByTag(cameraSessionFragmentTag);
        Fragment splashFragment = getSupportFragmentManager().findFragmentByTag(splashFragmentTag);
        Fragment documentResultFragment = getSupportFragmentManager()
            .findFragmentByTag("DOCUMENT_PHOTO_RESULT_FRAGMENT");
        Fragment faceResultFragment = getSupportFragmentManager().findFragmentByTag("FACE_CAMERA_RESULT_FRAGMENT");
        Fragment faceSessionFragment = getSupportFragmentManager().findFragmentByTag("FACE_CAMERA_SESSION_FRAGMENT");
        Fragment documentScanningFragment = getSupportFragmentManager().findFragmentByTag(documentScanningFragmentTag);
        Fragment initialAgreementFragment = getSupportFragmentManager().findFragmentByTag(initialAgreementFragmentTag);
        if (authenticationFragment != null)
        {
            if (isIdentificationFinished())
            {
                showStartOverDialog();
            }
            return;
        }
        if (documentResultFragment != null)
        {
            showStartOverDialog();
            return;
        }
        if (faceResultFragment != null)
        {
            showStartOverDialog();
            return;
        }
        if (faceSessionFragment != null)
        {
            showStartOverDialog();
            return;
        }
        if (cameraFragment != null)
        {
            showStartOverDialog();
            return;
        }
        if (splashFragment != null)
        {
            return;
        }
        if (documentScanningFragment != null)
        {
            showStartOverDialog();
            return;
        }
        if (initialAgreementFragment != null)
        {
            showAbortDialog();
            return;
        }
        if (GallazaController.getInstance().getSettings().getSetupAgreementFragment())
        {
            cameraViewModel.setErrorShown(true);
            return;
        }
        showAbortDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Only the first permission of this request is checked. A grant sets permissionGranted for
        // onPostResume; a refusal sets permissionDenied and, on API 23 and above when the system
        // still allows a rationale, asks again right away.
        if (requestCode == cameraPermissionRequestCode && permissions.length > 0)
        {
            if (permissions[0].equals(Manifest.permission.CAMERA)
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                permissionGranted = true;
            }
            else
            {
                permissionDenied = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
                {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                                                      cameraPermissionRequestCode);
                    return;
                }
            }
        }
    }

    /**
     * Back from the document camera takes the same path as the system back button.
     */
    @Override
    public void onBackRequested(boolean pressed)
    {
        onBackPressed();
    }

    /**
     * Builds the step list from the retake steps of the stored result, resets the session, and
     * opens the screen for the first step: the face session for FACE, auto scanning or the camera
     * for FRONT depending on the partner's auto-scanning flag, the camera for BACK. It needs
     * savedIdentificationResultResponse, resourceStatus data and a non-empty step list.
     */
    @Override
    public void onRetake(Boolean retake)
    {
        // Document selection stays off during a retake, so list taps cannot start another capture.
        cameraViewModel.documentSelectionEnabled = false;
        List retakeSteps = cameraViewModel.buildRetakeStepList(cameraViewModel.savedIdentificationResultResponse.getRetakeSteps());
        cameraViewModel.setupSteps(retakeSteps);
        cameraViewModel.applyUploadDocumentType(cameraViewModel.currentDocumentType);
        cameraViewModel.resetSession();
        if (cameraViewModel.currentDocumentType.getUploadPhotoStepList().get(0) == Step.FACE)
        {
            cameraViewModel.setStepsLoading(true);
        }
        else if (cameraViewModel.currentDocumentType.getUploadPhotoStepList().get(0) == Step.FRONT)
        {
            if (cameraViewModel.resourceStatus.getValue().data.getPartnerInfo()
                .getMobileAutoDocScanning())
            {
                cameraViewModel.setTermsAccepted(true);
            }
            else
            {
                cameraViewModel.setConsentGiven(true);
            }
        }
        else if (cameraViewModel.currentDocumentType.getUploadPhotoStepList().get(0) == Step.BACK)
        {
            cameraViewModel.setConsentGiven(true);
        }
        // Hides the retake option now that the retake has started.
        cameraViewModel.retakeVisible.setValue(false);
    }

    /**
     * True when any capture, result or authentication screen exists; the splash and agreement
     * screens do not count.
     */
    public boolean isCaptureFlowActive()
    {
        boolean active = false;
        Fragment faceSessionFragment = getSupportFragmentManager().findFragmentByTag("FACE_CAMERA_SESSION_FRAGMENT");
        Fragment faceResultFragment = getSupportFragmentManager().findFragmentByTag("FACE_CAMERA_RESULT_FRAGMENT");
        Fragment documentResultFragment = getSupportFragmentManager()
            .findFragmentByTag("DOCUMENT_PHOTO_RESULT_FRAGMENT");
        Fragment cameraFragment = getSupportFragmentManager().findFragmentByTag(cameraSessionFragmentTag);
        Fragment documentScanningFragment = getSupportFragmentManager().findFragmentByTag(documentScanningFragmentTag);
        Fragment authenticationFragment = getSupportFragmentManager().findFragmentByTag(authenticationFragmentTag);
        if (faceSessionFragment != null || faceResultFragment != null || documentResultFragment != null
            || cameraFragment != null || authenticationFragment != null || documentScanningFragment != null)
        {
            active = true;
        }
        return active;
    }

    /**
     * A tap starts capture only when selection is enabled, no capture screen exists and no pick is
     * pending, so a quick double tap starts one capture.
     */
    @Override
    public void onDocumentTypeClicked(DocumentTypeClass documentType)
    {
        if (cameraViewModel.documentSelectionEnabled)
        {
            if (isCaptureFlowActive())
            {
                return;
            }
            if (!documentPickInProgress)
            {
                documentPickInProgress = true;
                requestDocumentCapture(documentType);
            }
        }
    }

    /**
     * Adds and uploads the picture for the current step. After the last required step, the auth
     * result is cleared and the authentication screen opens; otherwise the step advances, the
     * photo type follows it, and the face session or the document camera opens for the new step.
     */
    public void onDocumentPicture(Bitmap bitmap)
    {
        cameraViewModel.addPhoto(bitmap);
        // A null upload type is passed here, unlike the liveness path, which passes
        // getUploadDocumentType.
        cameraViewModel.uploadPhoto(null, cameraViewModel.currentDocumentType.getCurrentStepPosition());
        if (cameraViewModel.isReadyToOpenResults())
        {
            cameraViewModel.authResultLiveData.setValue(Resource2.empty(null));
            cameraViewModel.setFaceCaptured(true);
        }
        else
        {
            cameraViewModel.advanceStep();
            cameraViewModel.selectPhotoType(cameraViewModel.getUploadDocumentType(), false);
            if (cameraViewModel.isReadyToOpenFaceCamera())
            {
                cameraViewModel.setStepsLoading(true);
            }
            else
            {
                cameraViewModel.setConsentGiven(true);
            }
        }
    }

    /**
     * Wraps the template data under templateData, with the current step name in upper case as
     * documentSide, inside a data object, and passes the JSON text to VigenereCipher.encrypt; a
     * JSONException only prints its stack trace and leaves the body partly filled.
     */
    public void onTemplateDataBodyConfigured(JSONObject templateData)
    {
        JSONObject body = new JSONObject();
        try
        {
            JSONObject data = new JSONObject();
            data.put("templateData", templateData);
            data.put("documentSide", cameraViewModel.getCurrentStep().toString().toUpperCase());
            body.put("data", data);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        VigenereCipher.encrypt(body.toString(), "VIGENERE_KEY_PLACEHOLDER");
    }

    /**
     * Only a true value is treated as back; false is ignored.
     */
    public void onDocScanningBackPressed(boolean pressed)
    {
        if (pressed)
        {
            onBackPressed();
        }
    }
}
