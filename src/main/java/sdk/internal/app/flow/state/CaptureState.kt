/*
 * Gives a companion-level reset for the shared agreement state.
 */
package sdk.internal.app.flow.state

import sdk.internal.data.initialagreement.repository.InitialAgreementRepositoryImpl

class CaptureState {

    companion object Holder {
        /**
         * Called as the initial agreement view goes: the agreement is undone, so the view asks for
         * it again when it comes back, with the country still picked.
         */
        fun reset() {
            // Changes the held object in place without setting it again, so no observer runs now;
            // a null value is skipped.
            InitialAgreementRepositoryImpl.stateHolder.stateLiveData().value?.isAgreed = false
        }
    }
}
