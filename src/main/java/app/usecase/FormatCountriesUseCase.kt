/*
 * Prepares the country list for the selection screen and changes the caller's list in place,
 * without copying it. The IP-detected country is moved to the front. The shared countries view
 * state gets its loading flag and selected country set, and excluded countries are removed. The
 * same list is returned along with the two matched items.
 */
package app.usecase

import android.arch.lifecycle.MutableLiveData
import sdk.internal.data.initialagreement.repository.InitialAgreementRepositoryImpl
import sdk.internal.data.initialagreement.state.CountriesViewState
import com.gallaza.gallazaSdk.UI.CountriesSelectionView.CountryItem

class FormatCountriesUseCase(
    private val initialAgreementRepositoryImpl: InitialAgreementRepositoryImpl
) {

    data class FormattedCountries(
        val countriesList: List<CountryItem>,
        val countryFromApi: CountryItem?,
        val selectedCountry: CountryItem?,
    )

    fun formatCountries(
        excludedCountries: List<String>?,
        countriesList: MutableList<CountryItem>,
        countryCodeFromIP: String,
        selectedCountryCode: String?,
    ): FormattedCountries {

        var countryFromApi: CountryItem? = null

        var selectedCountry: CountryItem? = null

        // Move the country matching the IP-based code to the top of the list
        for (index in 0 until countriesList.size) {

            // The comparison ignores case, so "lt" matches "LT".
            if (countriesList[index].countryCode.equals(countryCodeFromIP, true)) {

                countryFromApi = countriesList[index]

            }

            // When a match is found, it is inserted at 0, which shifts every item right by one.
            // The original therefore sits at index + 1 and is removed there. For example, a match
            // at 5 is added at 0 and then removeAt(6) runs. The break stops the loop from walking
            // the shifted list, so only the first match moves.
            if (countryFromApi != null) {

                countriesList.add(0, countryFromApi)

                countriesList.removeAt(index + 1)

                break

            }
        }

        /**
         * The cast throws ClassCastException if the repository's LiveData is not mutable.
         */
        val countriesViewStateLiveData: MutableLiveData<CountriesViewState> =
            initialAgreementRepositoryImpl.countriesViewStateLiveData as MutableLiveData<CountriesViewState>

        if (selectedCountryCode != null) {

            // setLoading changes the held state object in place. Reassigning that same object is
            // what makes observers fire.
            countriesViewStateLiveData.value?.setLoading(false)

            // Re-post the same state so observers are notified
            countriesViewStateLiveData.value = countriesViewStateLiveData.value


            // This search runs on the reordered list. The first case-insensitive match wins. If
            // nothing matches, selectedCountry stays null and only the loading flag changed.
            for (index in 0 until countriesList.size) {

                if (countriesList[index].countryCode.equals(selectedCountryCode, true)) {

                    selectedCountry = countriesList[index]

                    countriesViewStateLiveData.value
                        ?.selectCountry(selectedCountry)

                    countriesViewStateLiveData.value = countriesViewStateLiveData.value

                    break
                }

            }

        } else {
            countriesViewStateLiveData.value?.setLoading(true)

            countriesViewStateLiveData.value = countriesViewStateLiveData.value
        }


        /**
         * This relies on CountryItem equality with an item built from the code alone. It runs
         * after the matching, so a returned country may be one that was just removed.
         */
        excludedCountries?.forEach {
            countriesList.remove(CountryItem(it))
        }

        return FormattedCountries(countriesList, countryFromApi, selectedCountry)
    }

}
