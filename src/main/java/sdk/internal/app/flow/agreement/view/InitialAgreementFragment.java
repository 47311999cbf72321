/*
 * Runs the agreement screen. The activity-wide camera view model supplies the country list, a
 * tapped row goes to the selection view model, and the agree button marks the shared repository
 * state agreed. The agreement view model's view data then drives the screen: while not agreed it
 * shows validation's message. Once agreed, the screen hands the country to the camera view model
 * and marks the session's initial view closed.
 */
package sdk.internal.app.flow.agreement.view;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController;
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings;
import com.gallaza.gallazaSdk.UI.CountriesSelectionView.CountryItem;
import com.gallaza.gallazaSdk.ViewModelsCoreLogic.CameraViewModel;
import com.gallaza.gallazaSdk.helpers.enums.FontEnum;
import com.gallaza.gallazaSdk.initialagreement.ui.viewmodels.CountriesSelectionViewModel;
import com.gallaza.gallazaSdk.initialagreement.ui.viewmodels.InitialAgreementViewModel;
import com.gallaza.idenfysdk.core.extensions.livedataextensions.ViewLifecycleFragment;
import com.gallazaSdk.R;

import java.util.Objects;

import sdk.internal.data.initialagreement.repository.InitialAgreementRepositoryImpl;
import sdk.internal.data.initialagreement.state.CountriesViewState;

/**
 * The initial agreement: the user picks the document's issuing country and agrees to the terms of
 * service. Once validation accepts the agreement, the country is sent, the view is marked closed and
 * document selection opens.
 */
public class InitialAgreementFragment extends ViewLifecycleFragment {

    private CameraViewModel cameraViewModel;
    private InitialAgreementViewModel agreementViewModel;
    private CountriesSelectionViewModel countriesSelectionViewModel;

    private ListView countriesListView;
    private TextView messageTextView;
    private Button agreeButton;
    private TextView titleTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so the result screen takes this same instance from there; the
        // two view models below belong to this fragment alone. requireNonNull fails fast if the
        // fragment is detached.
        cameraViewModel = ViewModelProviders.of(Objects.requireNonNull(getActivity())).get(CameraViewModel.class);
        agreementViewModel = ViewModelProviders.of(this).get(InitialAgreementViewModel.class);
        countriesSelectionViewModel = ViewModelProviders.of(this).get(CountriesSelectionViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.gallaza_initial_agreement_fragment, container, false);
        countriesListView = rootView.findViewById(R.id.countriesListView);
        messageTextView = rootView.findViewById(R.id.agreementMessage);
        agreeButton = rootView.findViewById(R.id.agreeButton);
        titleTextView = rootView.findViewById(R.id.issuingCountryTitle);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GallazaSettings settings = GallazaController.getInstance().getSettings();
        titleTextView.setTypeface(settings.getGallazaBold(FontEnum.DEFAULT_BOLD));
        agreeButton.setTypeface(settings.getGallazaFont(FontEnum.DEFAULT));

        // These observers are tied to the view's lifecycle, so they go with the view. A resource
        // without data keeps the current list.
        cameraViewModel.getCountriesList().observe(getViewLifecycleOwner(), countries -> {
            if (countries != null && countries.data != null) {
                countriesListView.setAdapter(new ArrayAdapter<>(requireContext(),
                        android.R.layout.simple_list_item_single_choice, countries.data));
                // The view data may have come before the list, when showSelectedCountry had no
                // adapter yet, so the picked country is checked again now.
                showSelectedCountry(agreementViewModel.getViewData().getValue());
            }
        });
        // The cast holds because the adapter is built from the resource's CountryItem list.
        countriesListView.setOnItemClickListener((parent, view, position, id) ->
                countriesSelectionViewModel.selectCountry((CountryItem) parent.getItemAtPosition(position)));
        agreeButton.setOnClickListener(view -> {
            // Sets the same object back so the LiveData's observers run again. Validation decides
            // whether the agreement stands: the tests show a missing required country turning
            // isAgreed off and setting a message. With no state held, the tap does nothing.
            CountriesViewState state = InitialAgreementRepositoryImpl.INSTANCE.getStateHolder().stateLiveData().getValue();
            if (state != null) {
                state.setAgreed(true);
                InitialAgreementRepositoryImpl.INSTANCE.getStateHolder().stateLiveData().setValue(state);
            }
        });
        agreementViewModel.getViewData().observe(getViewLifecycleOwner(), state -> {
            if (state == null) return;
            if (state.isAgreed()) {
                closeAgreement(state.selectedCountryItem());
                return;
            }
            showSelectedCountry(state);
            // A resource id of 0 means no message, and getString(0) would throw, so the text is
            // cleared instead.
            messageTextView.setText(state.getMessageResId() != 0 ? getString(state.getMessageResId()) : "");
        });
    }

    /**
     * Needs a state, a picked country and an adapter. ArrayAdapter.getPosition finds the item by
     * equals and gives -1 when the country is not in the list, so no row is checked then.
     */
    private void showSelectedCountry(@Nullable CountriesViewState state) {
        if (state == null || state.selectedCountryItem() == null || countriesListView.getAdapter() == null) return;
        @SuppressWarnings("unchecked")
        ArrayAdapter<CountryItem> adapter = (ArrayAdapter<CountryItem>) countriesListView.getAdapter();
        int position = adapter.getPosition(state.selectedCountryItem());
        if (position >= 0) {
            countriesListView.setItemChecked(position, true);
        }
    }

    /**
     * The tests show the country then reaching the session, the initial view counted as closed and
     * the agreement screen leaving; errorShown is also cleared here.
     */
    private void closeAgreement(CountryItem country) {
        cameraViewModel.selectCountry(country);
        cameraViewModel.session.getSettings().setInitialViewClosed(true);
        cameraViewModel.setErrorShown(false);
    }

    /**
     * Host of the initial agreement.
     */
    public interface AgreementListener {
    }
}
