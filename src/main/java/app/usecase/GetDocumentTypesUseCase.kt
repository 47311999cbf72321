/*
 * Exposes the session's document-type fetch as a Single, adding no scheduling or transformation of
 * its own.
 */
package app.usecase

import app.session.VerificationSession
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentType
import io.reactivex.Single

class GetDocumentTypesUseCase(
    private val repository: VerificationSession
) {
    fun execute(): Single<List<DocumentType>> {
        return repository.fetchDocumentTypes()
    }
}
