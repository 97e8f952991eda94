package media.respawn.shared.subscriptions

import media.respawn.shared.net.ApiResult

/** The subscription status of one target: loading, failed, or known with any toggle in flight and its failure. */
sealed interface SubscriptionStatus {
    /** First load, no prior state yet. */
    data object Loading : SubscriptionStatus

    /** Loading the status failed, so there is no state to show. */
    data class Failed(
        val failure: ApiResult.Failure,
    ) : SubscriptionStatus

    /** A known status, possibly with a toggle being saved. */
    data class Known(
        val subscribed: Boolean,
        val saving: Boolean,
        /** The last toggle failure, if any. */
        val failure: ApiResult.Failure?,
    ) : SubscriptionStatus
}
