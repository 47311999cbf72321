/*
 * Builds one CountryItem for each CountryEnum constant, in ordinal order, and publishes them as a
 * success in countriesLiveData. That LiveData starts as a loading resource with null data.
 * loadCountries runs synchronously, and because it sets the LiveData value directly, it must be
 * called on the main thread.
 */
package app.usecase

import android.app.Application
import android.arch.lifecycle.MutableLiveData
import app.api.Resource2
import app.session.VerificationSession
import com.gallaza.gallazaSdk.UI.CountriesSelectionView.CountryEnum
import com.gallaza.gallazaSdk.UI.CountriesSelectionView.CountryItem
import com.gallaza.idenfysdk.core.extensions.livedataextensions.default
import java.util.ArrayList
import java.util.EnumSet

class GetCountriesListUseCase(
    private val repository: VerificationSession,
    private val application: Application,
) {

    val countriesLiveData: MutableLiveData<Resource2<List<CountryItem>>> =
        MutableLiveData<Resource2<List<CountryItem>>>().default(Resource2.loading(null))

    fun loadCountries(){
        val countries = ArrayList(EnumSet.allOf(CountryEnum::class.java))
        val iterator = countries.listIterator()
        val countriesList = mutableListOf<CountryItem>()
        while (iterator.hasNext()) {
            // nextIndex is read before next(), so the first constant gets index 0, the second gets
            // 1, and so on.
            val index = iterator.nextIndex()
            countriesList.add(CountryItem(iterator.next(), index, application.applicationContext))
        }
        countriesLiveData.value = Resource2.success(countriesList)

    }

}
