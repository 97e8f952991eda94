/*
 * Implements SubscriptionSource by forwarding the listing, status, subscribe and unsubscribe calls
 * to the SubscriptionsApi that the api factory returns on each call.
 */
package media.respawn.app.di

import media.respawn.shared.api.models.SubscriptionPage
import media.respawn.shared.api.models.SubscriptionState
import media.respawn.shared.net.ApiResult
import media.respawn.shared.subscriptions.SubscriptionSource
import media.respawn.shared.subscriptions.SubscriptionTarget
import media.respawn.shared.subscriptions.SubscriptionsApi

/** Resolves the subscription client at call time, on every call. */
internal class DeferredSubscriptionSource(
    private val api: () -> SubscriptionsApi,
) : SubscriptionSource {
    override suspend fun list(cursor: String?): ApiResult<SubscriptionPage> = api().list(cursor)
    /**
     * status, subscribe and unsubscribe all take a SubscriptionTarget and answer with a
     * SubscriptionState, so a caller can use any of these replies to update its view of that
     * target.
     */
    override suspend fun status(target: SubscriptionTarget): ApiResult<SubscriptionState> = api().status(target)
    override suspend fun subscribe(target: SubscriptionTarget): ApiResult<SubscriptionState> = api().subscribe(target)
    override suspend fun unsubscribe(target: SubscriptionTarget): ApiResult<SubscriptionState> = api().unsubscribe(target)
}
