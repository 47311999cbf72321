/*
 * Immutable holder for data gathered during initial loading: the document types, the partner info,
 * the country code in countyCodeFromIP and the list of selectable countries.
 */
package app.initialloading

import com.gallaza.gallazaSdk.UI.CountriesSelectionView.CountryItem
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeClass
import com.gallaza.idenfysdk.core.networking.models.responseBodies.CountryCode
import com.gallaza.idenfysdk.core.networking.models.responseBodies.PartnerInfo

data class InitialLoadingDataViewModel(
    val documentTypes: List<DocumentTypeClass>,
    val partnerInfo: PartnerInfo,
    val countyCodeFromIP: CountryCode,
    val countriesList: List<CountryItem>)
