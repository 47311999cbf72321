/*
 * Runs InitialAgreementViewModel.validateViewData on hand-built states. Agreed with a country,
 * whether one is required or not, the state stays agreed with message 0. Agreed without a required
 * country, the agreement is turned off and the select-country message is set. Not agreed, the
 * state gets the terms-of-service message.
 */
package com.gallaza.gallazaSdk;

import com.gallaza.gallazaSdk.UI.CountriesSelectionView.CountryItem;
import com.gallaza.gallazaSdk.initialagreement.ui.viewmodels.InitialAgreementViewModel;
import com.gallazaSdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdk.internal.data.initialagreement.state.CountriesViewState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The branches of InitialAgreementViewModel.validateViewData.
 */
@RunWith(RobolectricTestRunner.class)
public class AgreementValidationTest {

    /**
     * Created directly, with no provider or fragment; each test validates its own state.
     */
    private final InitialAgreementViewModel viewModel = new InitialAgreementViewModel();

    /**
     * Defaults to a state that requires the country.
     */
    private CountriesViewState validated(boolean agreed, String country) {
        return validated(new CountriesViewState(true), agreed, country);
    }

    /**
     * A null country leaves none picked. Validation works on the state in place, and the same
     * object comes back for the asserts.
     */
    private CountriesViewState validated(CountriesViewState state, boolean agreed, String country) {
        state.setAgreed(agreed);
        if (country != null) state.selectCountry(new CountryItem(country));
        viewModel.validateViewData(state);
        return state;
    }

    @Test
    public void agreeingWithTheRequiredCountryPickedStands() {
        CountriesViewState state = validated(true, "LT");
        assertTrue(state.isAgreed());
        assertEquals(0, state.getMessageResId());
    }

    @Test
    public void agreeingWithACountryPickedWhereNoneIsRequiredStands() {
        CountriesViewState state = validated(new CountriesViewState(false), true, "LT");
        assertTrue(state.isAgreed());
        assertEquals(0, state.getMessageResId());
    }

    @Test
    public void agreeingWithoutTheRequiredCountryAsksForIt() {
        // Starts agreed; validation is what turns it off.
        CountriesViewState state = validated(true, null);
        assertFalse(state.isAgreed());
        assertEquals(R.string.select_your_document_issuing_country_message, state.getMessageResId());
    }

    @Test
    public void notAgreeingAsksToAgree() {
        CountriesViewState state = validated(false, "LT");
        assertFalse(state.isAgreed());
        assertEquals(R.string.agree_with_terms_of_service_message, state.getMessageResId());
    }
}
