/*
 * A mutable state shared by reference: its setters change the object in place, so a LiveData
 * holding it notifies only when the state is set again.
 */
package sdk.internal.data.initialagreement.state

import android.support.annotation.StringRes
import com.gallaza.gallazaSdk.UI.CountriesSelectionView.CountryItem

/**
 * What the initial agreement view shows: the issuing country picked, whether the user agreed to
 * the terms, and the message that validation left for the user (0 for none).
 */
class CountriesViewState(val isCountryRequired: Boolean = true) {

    /**
     * Kotlin exposes this to Java as isAgreed and setAgreed.
     */
    var isAgreed = false

    @StringRes
    var messageResId = 0

    private var loading = false

    private var selectedCountry: CountryItem? = null

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun selectCountry(country: CountryItem?) {
        selectedCountry = country
    }

    fun selectedCountryItem(): CountryItem? = selectedCountry

    /**
     * Null when no country is picked.
     */
    fun selectedCountryCode(): String? = selectedCountry?.countryCode
}
