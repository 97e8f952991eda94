/*
 * Wraps a SubscriptionSource and returns every delegate result unchanged. It records an event only
 * when a subscribe call comes back as ApiResult.Success.
 */
package media.respawn.shared.analytics

import media.respawn.shared.api.models.SubscriptionPage
import media.respawn.shared.api.models.SubscriptionState
import media.respawn.shared.net.ApiResult
import media.respawn.shared.subscriptions.SubscriptionSource
import media.respawn.shared.subscriptions.SubscriptionTarget

/** Fires [AnalyticsEvent.Subscribed] on a successful subscribe. */
class TrackedSubscriptionSource(
    private val delegate: SubscriptionSource,
    private val analytics: Analytics,
) : SubscriptionSource {

    override suspend fun subscribe(target: SubscriptionTarget): ApiResult<SubscriptionState> =
        delegate.subscribe(target).also {
            // Only the target's type code goes into the event through MachineCode.known, so the
            // subscribed target itself is not sent.
            if (it is ApiResult.Success) analytics.track(AnalyticsEvent.Subscribed(MachineCode.known(target.type.raw)))
        }

    /**
     * Unsubscribe, status and list forward without tracking, so analytics sees new subscriptions
     * but not cancellations.
     */
    override suspend fun unsubscribe(target: SubscriptionTarget): ApiResult<SubscriptionState> =
        delegate.unsubscribe(target)

    override suspend fun status(target: SubscriptionTarget): ApiResult<SubscriptionState> =
        delegate.status(target)

    override suspend fun list(cursor: String?): ApiResult<SubscriptionPage> = delegate.list(cursor)
}
