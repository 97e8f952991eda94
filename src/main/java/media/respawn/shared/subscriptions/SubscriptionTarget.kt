package media.respawn.shared.subscriptions

import media.respawn.shared.api.SubscriptionTypeId

/** The entity being followed: a bare type and a path-bound id (`me/subscriptions/{type}/{id}`). */
data class SubscriptionTarget(
    val type: SubscriptionTypeId.Known,
    val id: String,
)
