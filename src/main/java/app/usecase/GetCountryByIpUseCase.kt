/*
 * Exposes the session's country-code fetch as a Single, adding no scheduling or transformation.
 */
package app.usecase

import app.session.VerificationSession
import com.gallaza.idenfysdk.core.networking.models.responseBodies.CountryCode
import io.reactivex.Single

class GetCountryByIpUseCase(
    private val repository: VerificationSession
) {
    fun execute(): Single<CountryCode> {
        return repository.fetchCountryCodes()
    }
}
