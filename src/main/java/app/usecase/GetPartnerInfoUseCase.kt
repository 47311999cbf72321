/*
 * Exposes the session's partner-info fetch as a Single, adding no scheduling or transformation.
 */
package app.usecase

import app.session.VerificationSession
import com.gallaza.idenfysdk.core.networking.models.responseBodies.PartnerInfo
import io.reactivex.Single

class GetPartnerInfoUseCase(
    private val repository: VerificationSession
) {
    fun execute(): Single<PartnerInfo> {
        return repository.fetchPartnerInfo()
    }
}
