/*
 * Starts server-side processing of an upload and reports completion through processingResult,
 * which begins as loading with null data. The request runs on an IO thread, its result is handled
 * on the main thread, and the subscription goes into the shared disposables. On success, the flow
 * controller is told processing started before success is published. On error, processingResult
 * stays loading and the error is handed to the session.
 */
package app.usecase

import android.arch.lifecycle.MutableLiveData
import app.api.ApiService
import app.api.ProcessUploadCompletion
import app.api.Resource2
import app.session.VerificationSession
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaUserFlowController
import com.gallaza.idenfysdk.core.extensions.livedataextensions.default
import com.gallaza.idenfysdk.core.networking.models.requestBodies.AuthTokenRequest
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ProcessUploadUseCase(
    val repository: VerificationSession,
    private val apiService: ApiService,
    private val disposables: CompositeDisposable
) {
    val processingResult: MutableLiveData<Resource2<ProcessUploadCompletion>> =
        MutableLiveData<Resource2<ProcessUploadCompletion>>().default(
            Resource2.loading(null)
        )

    /**
     * Each call adds a separate subscription, so repeated calls send repeated requests and may
     * post success more than once.
     */
    fun startProcessing(authTokenRequest: AuthTokenRequest) {
        disposables.add(
            apiService.processUpload(authTokenRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Called before processingResult changes, so the flow controller learns of the
                    // start before any observer sees success.
                    GallazaUserFlowController.onProcessingStarted(true)
                    processingResult.value =
                        Resource2.success(ProcessUploadCompletion(true))
                }, { throwable ->
                    repository.handleError(throwable)
                })
        )
    }
}
