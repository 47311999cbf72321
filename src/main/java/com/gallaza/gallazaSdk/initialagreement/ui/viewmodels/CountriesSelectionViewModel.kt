/*
 * Records a country pick in the shared agreement state held by
 * InitialAgreementRepositoryImpl.stateHolder.
 */
package com.gallaza.gallazaSdk.initialagreement.ui.viewmodels

import sdk.internal.data.initialagreement.repository.InitialAgreementRepositoryImpl

import android.arch.lifecycle.ViewModel

import com.gallaza.gallazaSdk.UI.CountriesSelectionView.CountryItem

class CountriesSelectionViewModel : ViewModel() {

    fun selectCountry(country: CountryItem) {
        val value = InitialAgreementRepositoryImpl.stateHolder.stateLiveData().value
        value?.selectCountry(country)
        // The state is changed in place, so reassigning the same object is what notifies
        // observers; a null state stays null.
        InitialAgreementRepositoryImpl.stateHolder.stateLiveData().value = value
    }

}
