/*
 * Shows the verification result from the activity-wide camera view model: a spinner and processing
 * text until the processing status is FINISHED, then the identification status. An approved result
 * goes to postAuthenticationResult. Any other result is stored in
 * savedIdentificationResultResponse and sets retakeVisible, which a separate observer turns into
 * the retake button's visibility. An error from the view model replaces the spinner with its
 * message, and the retake button calls back into the host.
 */
package sdk.internal.app.ui.authentication;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController;
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings;
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal;
import com.gallaza.gallazaSdk.ViewModelsCoreLogic.CameraViewModel;
import com.gallaza.gallazaSdk.helpers.GallazaIdentificationStatus;
import com.gallaza.gallazaSdk.helpers.enums.FontEnum;
import com.gallaza.idenfysdk.core.extensions.livedataextensions.ViewLifecycleFragment;
import com.gallazaSdk.R;

import java.util.Objects;

import sdk.internal.app.ui.splash.SplashFragment;

/**
 * Shown once every photo is taken: the result is processed, then its status shown. An approved
 * result is handed on, which ends the flow; any other is kept, and the photos it asks to retake are
 * offered for retaking. An error that ends the flow is shown here too.
 */
public class AuthenticationFragment extends ViewLifecycleFragment {

    private CameraViewModel cameraViewModel;
    private View spinnerContainer;
    private TextView statusTextView;
    private Button retakeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from the activity, so this is the same instance the agreement screen uses.
        cameraViewModel = ViewModelProviders.of(Objects.requireNonNull(getActivity())).get(CameraViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.gallaza_authentication_fragment, container, false);
        spinnerContainer = rootView.findViewById(R.id.spinnerContainer);
        statusTextView = rootView.findViewById(R.id.authenticationStatusText);
        retakeButton = rootView.findViewById(R.id.retakeButton);
        // Fills the spinner container with the settings' custom spinner, if one is set, before the
        // view is returned.
        SplashFragment.showCustomSpinner(inflater, (ViewGroup) spinnerContainer);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GallazaSettings settings = GallazaController.getInstance().getSettings();
        statusTextView.setTypeface(settings.getGallazaFont(FontEnum.DEFAULT));
        retakeButton.setTypeface(settings.getGallazaBold(FontEnum.DEFAULT_BOLD));
        // The host activity must implement RetakeListener, or the cast throws on tap.
        retakeButton.setOnClickListener(view -> ((RetakeListener) requireActivity()).onRetake(true));
        // A null value hides the button.
        cameraViewModel.retakeVisible.observe(getViewLifecycleOwner(), visible ->
                retakeButton.setVisibility(visible != null && visible ? View.VISIBLE : View.GONE));
        // Only a non-null error acts: the spinner goes and the error response's message is shown.
        // A null error leaves the screen as it is.
        cameraViewModel.getErrorLiveData().observe(getViewLifecycleOwner(), error -> {
            if (error != null) {
                spinnerContainer.setVisibility(View.GONE);
                statusTextView.setText(error.getGallazaErrorResponse().getMessage());
            }
        });
        cameraViewModel.authResultLiveData.observe(getViewLifecycleOwner(), resource -> {
            AuthenticationResultResponseInternal result = resource == null ? null : resource.data;
            // A missing resource or data, or any status other than FINISHED in any letter case,
            // shows processing again.
            if (result == null || !"FINISHED".equalsIgnoreCase(result.getProcessingStatus())) {
                spinnerContainer.setVisibility(View.VISIBLE);
                statusTextView.setText(R.string.authentication_processing);
                return;
            }
            spinnerContainer.setVisibility(View.GONE);
            statusTextView.setText(getString(R.string.authentication_status, result.getIdentificationStatus()));
            // Compared against APPROVED's status string, ignoring case.
            if (GallazaIdentificationStatus.APPROVED.getStatus().equalsIgnoreCase(result.getIdentificationStatus())) {
                cameraViewModel.postAuthenticationResult(result);
            } else {
                // The result is stored on the view model. The button shows only when retake steps
                // are present and buildRetakeStepList makes a non-empty list from them. Setting
                // retakeVisible here runs the visibility observer above at once.
                cameraViewModel.savedIdentificationResultResponse = result;
                cameraViewModel.retakeVisible.setValue(result.getRetakeSteps() != null
                        && !cameraViewModel.buildRetakeStepList(result.getRetakeSteps()).isEmpty());
            }
        });
    }

    /**
     * Host that takes again the photos a result asks for.
     */
    public interface RetakeListener {
        void onRetake(Boolean retake);
    }

    /**
     * Host of the result screen.
     */
    public interface AuthCallback {
    }
}
