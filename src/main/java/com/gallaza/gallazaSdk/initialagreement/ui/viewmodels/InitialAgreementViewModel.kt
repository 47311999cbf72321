/*
 * Republishes the shared agreement state after checking it. Every update from the repository's
 * state LiveData is validated, possibly altered, and then pushed to viewData for the screen.
 */
package com.gallaza.gallazaSdk.initialagreement.ui.viewmodels

import sdk.internal.data.initialagreement.state.CountriesViewState
import sdk.internal.data.initialagreement.repository.InitialAgreementRepositoryImpl

import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel

import com.gallazaSdk.R

class InitialAgreementViewModel : ViewModel() {

    val viewData = MediatorLiveData<CountriesViewState>()

    init {
        viewData.addSource(
            InitialAgreementRepositoryImpl.stateHolder.stateLiveData(),
            Observer(::onViewDataChanged)
        )
    }

    /**
     * Null states are dropped. Validation changes the very object held by the repository LiveData,
     * so its edits persist in the shared state.
     */
    fun onViewDataChanged(data: CountriesViewState?) {
        if (data == null) return
        validateViewData(data)
        this.viewData.value = data
    }

    fun validateViewData(viewData: CountriesViewState) {
        // A state that is agreed but missing a required country, with neither selectedCountryCode
        // nor selectedCountryItem set, loses its agreement and gets the country prompt.
        if (viewData.isAgreed && viewData.isCountryRequired &&
            viewData.selectedCountryCode() == null &&
            viewData.selectedCountryItem() == null
        ) {
            viewData.messageResId = R.string.select_your_document_issuing_country_message
            viewData.isAgreed = false
            return
        }
        // Any other agreed state passes through with messageResId left untouched.
        if (viewData.isAgreed) {
            if (viewData.isAgreed && viewData.isCountryRequired &&
                (viewData.selectedCountryItem() != null ||
                    viewData.selectedCountryCode() != null)
            ) {
                viewData.isAgreed = true
            }
            return
        }
        // Reached whenever isAgreed is false.
        viewData.messageResId = R.string.agree_with_terms_of_service_message
        viewData.isAgreed = false
    }

    override fun onCleared() {
        super.onCleared()
    }

}
