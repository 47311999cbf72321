/*
 * A Kotlin object, so one state holder lives for the whole process and outlasts any screen.
 * countriesViewStateLiveData is a read-only view of the same LiveData that the holder exposes as
 * mutable.
 */
package sdk.internal.data.initialagreement.repository

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.gallaza.idenfysdk.core.extensions.livedataextensions.default
import sdk.internal.data.initialagreement.state.CountriesViewState

/**
 * Holds the one state of the initial agreement view, which the country formatting, the country
 * picker and the agreement's validation all read and write.
 */
object InitialAgreementRepositoryImpl {

    val stateHolder = StateHolder()

    val countriesViewStateLiveData: LiveData<CountriesViewState>
        get() = stateHolder.stateLiveData()

    /**
     * Starts the next verification with a fresh state.
     */
    fun clear() {
        // setValue must run on the main thread; the new state requires a country by default.
        stateHolder.stateLiveData().value = CountriesViewState()
    }

    class StateHolder {
        private val state = MutableLiveData<CountriesViewState>().default(CountriesViewState())

        fun stateLiveData(): MutableLiveData<CountriesViewState> = state
    }
}
