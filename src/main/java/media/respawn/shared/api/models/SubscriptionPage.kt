/*
 * Holds one serializable page of subscriptions and the cursor for fetching more.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class SubscriptionPage(
    val items: List<Subscription>,
    val nextCursor: String?,
)
