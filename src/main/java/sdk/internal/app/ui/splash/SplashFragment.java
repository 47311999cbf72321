/*
 * Inflates the splash layout and swaps its default spinner for the settings' custom layout through
 * showCustomSpinner, which the result screen also calls.
 */
package sdk.internal.app.ui.splash;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController;
import com.gallaza.idenfysdk.core.extensions.livedataextensions.ViewLifecycleFragment;
import com.gallazaSdk.R;

/**
 * Shown while the verification's initial data loads: the SDK's logo and a progress indicator, the
 * settings' custom spinner layout where one is given.
 */
public class SplashFragment extends ViewLifecycleFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.gallaza_splash_fragment, container, false);
        // The view with this id must be a ViewGroup, because the inferred type casts it to one.
        showCustomSpinner(inflater, rootView.findViewById(R.id.spinnerContainer));
        return rootView;
    }

    /**
     * Replaces the default progress bar with the settings' custom spinner layout, if any.
     */
    public static void showCustomSpinner(LayoutInflater inflater, ViewGroup spinnerContainer) {
        // A null id keeps the layout's own progress bar.
        Integer customSpinner = GallazaController.getInstance().getSettings().getCustomResultsViewSpinner();
        if (customSpinner != null) {
            // Clearing first means the default and custom spinners never show together; inflating
            // with attachToRoot true adds the custom view to the container.
            spinnerContainer.removeAllViews();
            inflater.inflate(customSpinner, spinnerContainer, true);
        }
    }

    /**
     * Host of the splash screen.
     */
    public interface SplashListener {
    }
}
