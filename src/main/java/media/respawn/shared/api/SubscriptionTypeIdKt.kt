/*
 * Parses a Subscription's raw type into a SubscriptionTypeId on every access.
 */
@file:JvmName("SubscriptionTypeIdKt")

package media.respawn.shared.api

import media.respawn.shared.api.models.Subscription

val Subscription.typeId: SubscriptionTypeId get() = SubscriptionTypeId.fromRaw(type)
