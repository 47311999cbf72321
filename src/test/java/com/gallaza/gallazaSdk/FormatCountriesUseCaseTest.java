/*
 * Checks how FormatCountriesUseCase orders and filters a country list and what it records as the
 * selection. formatCountries takes a blacklist, the countries, the IP country and a preset code,
 * and returns FormattedCountries. It also writes the selection into the shared
 * InitialAgreementRepositoryImpl state, which the tests read back. That singleton is cleared
 * before each test so one test's selection cannot leak into the next.
 */
package com.gallaza.gallazaSdk;

import com.gallaza.gallazaSdk.UI.CountriesSelectionView.CountryItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.usecase.FormatCountriesUseCase;
import sdk.internal.data.initialagreement.repository.InitialAgreementRepositoryImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class FormatCountriesUseCaseTest {

    /**
     * The use case is built on the repository singleton, so its results are visible through
     * INSTANCE.getStateHolder() and survive between tests unless cleared.
     */
    private final FormatCountriesUseCase useCase = new FormatCountriesUseCase(InitialAgreementRepositoryImpl.INSTANCE);

    @Before
    public void freshState() {
        InitialAgreementRepositoryImpl.INSTANCE.clear();
    }

    /**
     * Each CountryItem is built from its code alone, which is all the use case needs to match
     * against the blacklist, the IP country and the preset.
     */
    private static List<CountryItem> countries(String... codes) {
        List<CountryItem> items = new ArrayList<>();
        for (String code : codes) items.add(new CountryItem(code));
        return items;
    }

    /**
     * Reduces the returned items to their codes so the order can be compared as plain strings.
     */
    private static List<String> codes(List<CountryItem> items) {
        List<String> codes = new ArrayList<>();
        for (CountryItem item : items) codes.add(item.getCountryCode());
        return codes;
    }

    @Test
    public void ipCountryGoesFirstBlacklistedGoAndThePresetCountryIsSelected() {
        // Worked case: the lowercase blacklist entry "ru" still removes RU, and the IP country
        // "lt" matches LT and moves it to the front, giving LT, AD, LV. LT is reported as the API
        // country while the preset LV becomes the selection, both in the result and in the
        // repository state.
        FormatCountriesUseCase.FormattedCountries result = useCase.formatCountries(Collections.singletonList("ru"),
                countries("AD", "LT", "RU", "LV"), "lt", "LV");

        assertEquals(Arrays.asList("LT", "AD", "LV"), codes(result.getCountriesList()));
        assertEquals("LT", result.getCountryFromApi().getCountryCode());
        assertEquals("LV", result.getSelectedCountry().getCountryCode());
        assertEquals("LV", InitialAgreementRepositoryImpl.INSTANCE.getStateHolder().stateLiveData().getValue().selectedCountryCode());
    }

    @Test
    public void withoutAPresetOrAKnownIpCountryTheOrderStaysAndNothingIsSelected() {
        // A null blacklist is accepted, and an IP country XX that is not in the list leaves the
        // order AD, LT unchanged. With a null preset, the API country, the selection and the
        // repository's selected item all stay null.
        FormatCountriesUseCase.FormattedCountries result = useCase.formatCountries(null, countries("AD", "LT"), "XX", null);

        assertEquals(Arrays.asList("AD", "LT"), codes(result.getCountriesList()));
        assertNull(result.getCountryFromApi());
        assertNull(result.getSelectedCountry());
        assertNull(InitialAgreementRepositoryImpl.INSTANCE.getStateHolder().stateLiveData().getValue().selectedCountryItem());
    }
}
