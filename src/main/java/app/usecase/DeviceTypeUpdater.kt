/*
 * Sends a fixed device-type label, together with the token from the settings, to the API. The
 * request runs on an IO thread and its result is observed on the main thread. The subscription is
 * kept in the shared CompositeDisposable, so disposing that container cancels a request still in
 * flight.
 */
package app.usecase

import app.api.ApiService
import app.session.VerificationSession
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings
import com.gallaza.idenfysdk.core.networking.models.requestBodies.SetDeviceTypeForAPI
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class DeviceTypeUpdater(
    val repository: VerificationSession,
    private val apiService: ApiService,
    private val gallazaSettings: GallazaSettings,
    private val disposables: CompositeDisposable
) {
    private val deviceType = "MOBILE_SDK"

    fun sendDeviceType() {
        val requestBody = SetDeviceTypeForAPI(
            gallazaSettings.token,
            deviceType
        )

        // Success needs no action. An error is passed to the session's handleError, and nothing is
        // retried.
        disposables.add(
            apiService.setDeviceType(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Success
                }, { throwable ->
                    // on Error
                    repository.handleError(throwable)
                })
        )
    }
}
