/*
 * Gathers the data for the initial loading screen. The country list is filled synchronously first.
 * Then document types, partner info and the IP country code are zipped into one
 * InitialLoadingDataViewModel. The Single emits only after all three sources succeed, and an error
 * from any one of them fails it. No schedulers are set here, so the subscriber's threading
 * applies.
 */
package app.usecase

import app.initialloading.InitialLoadingDataViewModel
import app.session.VerificationSession
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings
import com.gallaza.gallazaSdk.UI.CountriesSelectionView.CountryItem
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentType
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeClass
import com.gallaza.idenfysdk.core.networking.models.responseBodies.CountryCode
import com.gallaza.idenfysdk.core.networking.models.responseBodies.PartnerInfo
import io.reactivex.Single

class InitialDataLoader(
    private val gallazaSettings: GallazaSettings,
    val getCountriesListUseCase: GetCountriesListUseCase,
    private val getDocumentTypesUseCase: GetDocumentTypesUseCase,
    private val getPartnerInfoUseCase: GetPartnerInfoUseCase,
    private val getCountryByIpUseCase: GetCountryByIpUseCase,
    private val repository: VerificationSession,
) {

    private fun buildInitialData(
        countriesList: List<CountryItem>,
        partnerInfo: PartnerInfo,
        documentTypes: List<DocumentTypeClass>,
        countryCode: CountryCode
    ): InitialLoadingDataViewModel {
        // The constructor parameter is named countyCodeFromIP and is used as it stands.
        return InitialLoadingDataViewModel(
            documentTypes = documentTypes,
            partnerInfo = partnerInfo,
            countyCodeFromIP = countryCode,
            countriesList = countriesList
        )
    }


    fun loadInitialData(): Single<InitialLoadingDataViewModel> {

        // This call must come before the zip. It leaves countriesLiveData holding a success with
        // data, and the !! below depends on that. Null data there would throw inside the zip
        // function and fail the Single.
        getCountriesListUseCase.loadCountries()

        return Single.zip(
            getDocumentTypesUseCase.execute(),
            getPartnerInfoUseCase.execute(),
            getCountryByIpUseCase.execute(),
        ) {
            docTypes: List<DocumentType>, partnerInfo: PartnerInfo, countryCode: CountryCode ->

            val documentTypesList = arrayListOf<DocumentTypeClass>()

            // Each DocumentType becomes a DocumentTypeClass that keeps its type and stepEnums. An
            // empty response gives an empty list rather than an error.
            if (docTypes.isNotEmpty()) {

                docTypes.forEach { docType ->
                    documentTypesList.add(DocumentTypeClass(docType.type, docType.stepEnums))
                }
            }

            // The country list is read from the LiveData when the zip emits, not when
            // loadInitialData was called.
            buildInitialData(
                countriesList = getCountriesListUseCase.countriesLiveData.value!!.data!!,
                partnerInfo = partnerInfo,
                documentTypes = documentTypesList,
                countryCode = countryCode
            )
        }
    }

}
