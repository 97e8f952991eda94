package media.respawn.shared.subscriptions

import media.respawn.shared.api.models.SubscriptionPage
import media.respawn.shared.api.models.SubscriptionState
import media.respawn.shared.net.ApiResult

/**
 * A `me/subscriptions` source: lists subscriptions page by page and reads or toggles the state of one target.
 */
interface SubscriptionSource {
    /**
     * A null cursor leaves the cursor parameter out of the request; any other value is sent as
     * given.
     */
    suspend fun list(cursor: String?): ApiResult<SubscriptionPage>

    suspend fun status(target: SubscriptionTarget): ApiResult<SubscriptionState>

    suspend fun subscribe(target: SubscriptionTarget): ApiResult<SubscriptionState>

    suspend fun unsubscribe(target: SubscriptionTarget): ApiResult<SubscriptionState>
}
