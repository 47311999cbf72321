package com.gallaza.gallazaSdk.CoreSdkInitialization;

import app.api.ProcessUploadCompletion;
import app.camera.CameraLauncher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponse;
import com.gallaza.gallazaSdk.SdkResponseModels.ExitCode;
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaErrorResponse;
import com.gallaza.gallazaSdk.helpers.enums.AuthentificationResult;

/**
 * Main controller for starting an authentication flow.
 * To start an authentication flow call:
 * <p>
 * GallazaController.getInstance()
 * .startAutentification(context);
 * (use {{@link #startActivityForResult(Activity, int, GallazaSettings)}} to receive an activity result)
 * Basic settings are loaded through {{@link #initialize(GallazaSettings, AuthenticationListener)}},
 * further settings modifications should be handled through {{@link com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings}}
 */
public class GallazaController {


    public static boolean isNewWayOfIdentification = true;

    /**
     * Lazily created by getInstance.
     */
    private static GallazaController instance;
    /**
     * The static result fields below are read by handleActivityResult to pick which listener
     * callbacks to fire.
     */
    public static GallazaErrorResponse gallazaError;
    public static ProcessUploadCompletion processUploadCompletion;
    public static ExitCode exitCode;
    public static AuthenticationResultResponse authenticationResultResponse;
    private GallazaSettings settings = new GallazaSettings();
    public AuthenticationListener mListener;

    public static final String ON_AUTHENTICATION_RESULT = "ON_AUTHENTICATION_RESULT";
    public static final String ON_USER_EXIT = "ON_USER_EXIT";
    public static final String ON_ERROR = "ON_ERROR";
    /**
     * Result codes start at 14579 and increase by one. GALLAZA_REQUEST_CODE is 14582.
     */
    public static int AUTHENTICATION_RESULT_CODE = 14579;
    public static int USER_EXIT_CODE = 14580;
    public static int ERROR_CODE = 14581;
    public static int GALLAZA_REQUEST_CODE = 14582;


    /**
     * Dispatches the static result fields in a fixed order: error, then process completion, then
     * user exit, then authentication result last. The user-exit callback is skipped whenever an
     * error or a result is present, or no exit code is set beside the process completion. When
     * nothing at all is set, it is reported with ExitCode(-1).
     */
    public static void handleActivityResult(int requestCode, Intent data, AuthenticationListenerNew authenticationListenerNew) {
        if (gallazaError != null) authenticationListenerNew.onError(gallazaError);
        if (processUploadCompletion != null) authenticationListenerNew.onProcessCompleted(processUploadCompletion);
        if (exitCode == null && gallazaError == null && authenticationResultResponse == null && processUploadCompletion == null)
            authenticationListenerNew.onUserExit(new ExitCode(-1));
        else if (gallazaError != null || authenticationResultResponse != null || exitCode == null) {
        } else {
            authenticationListenerNew.onUserExit(exitCode);
        }
        if (authenticationResultResponse != null)
            authenticationListenerNew.onAuthenticationResult(authenticationResultResponse);
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized GallazaController getInstance() {
        if (instance == null) {
            instance = new GallazaController();
        }
        return instance;
    }

    /**
     * Basic settings for authentication flow
     *
     * @param settings      initial configuration
     * @param authListener listener for authentication results.
     */
    public void initialize(@NonNull GallazaSettings settings, @Nullable AuthenticationListener authListener) {
        this.settings = settings;
        // Falls back to "lt" when no issuing country is set. Through setIssuingCountry, this also
        // turns off the agreement fragment.
        if (this.settings.getIssuingCountry() == null) {
            this.settings.setIssuingCountry("lt");
        }
        this.mListener = authListener;
    }


    /**
     * Starts new activity for an authentication flow
     */
    public void startAutentification(@NonNull Context context) {
        // This launches with the static listener turned off, so results are expected through
        // mListener.
        if (settings != null) {
            settings.setWithStaticListener(false);
            CameraLauncher.startCamera(context);
        } else {
            throw new IllegalStateException("call GallazaContoller.getInstance().initialize(...) first");
        }
    }

    /**
     * Starts new activity for an authentication flow.
     *
     * @param activity    calling activity
     * @param requestCode request code for result
     * @param gallazaSettings settings for the authentication flow
     */
    public void startActivityForResult(Activity activity, int requestCode, GallazaSettings gallazaSettings) {
        // Replaces the current settings and marks the flow to report through activity results,
        // with result checking off.
        if (gallazaSettings != null) {
            this.settings = gallazaSettings;
            this.settings.setHandleResultsChecking(false);
            this.settings.setWithActivityResults(true);
            CameraLauncher.startCameraForResult(activity, requestCode);
        } else {
            throw new IllegalStateException("call GallazaContoller.getInstance().initialize(...) first");
        }
    }

    /**
     * Starts new activity for an authentication flow.
     *
     * @param activity    calling activity
     * @param requestCode request code for result
     * @param settings settings for the authentication flow
     */
    public void startAuthentication(Activity activity, int requestCode, GallazaSettings settings) {
        // Settings are replaced before the null check. A null argument therefore leaves the
        // controller with null settings and then throws.
        this.settings = settings;
        if (this.settings != null) {
            isNewWayOfIdentification = true;
            gallazaError = null;
            processUploadCompletion = null;
            exitCode = null;
            authenticationResultResponse = null;

            this.settings.setHandleResultsChecking(false);
            this.settings.setWithStaticListener(true);
            CameraLauncher.startCameraForResult(activity, requestCode);
        } else {
            throw new IllegalStateException("create GallazaSettings first");
        }
    }

    /**
     * Replaces the current settings.
     */
    public void setSettings(@NonNull GallazaSettings settings) {
        this.settings = settings;
    }

    /**
     * Returns current settings
     */
    public GallazaSettings getSettings() {
        return settings;
    }

    public interface AuthenticationListener {
        /**
         * Called when user finished his authentication flow or aborted it
         */
        void onAutentification(AuthentificationResult authentificationResult);
    }

    public interface AuthenticationListenerNew {
        /**
         * Called with the result of the authentication flow
         */
        void onAuthenticationResult(AuthenticationResultResponse authentificationResult);

        /**
         * These empty defaults let implementers override only the callbacks they need.
         */
        default void onProcessCompleted(ProcessUploadCompletion processUploadCompletion) {
        }

        default void onUserExit(ExitCode exitCode) {
        }

        default void onError(GallazaErrorResponse gallazaErrorResponse) {
        }
    }

}
