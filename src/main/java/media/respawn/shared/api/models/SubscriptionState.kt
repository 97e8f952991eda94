/*
 * Wraps a single subscribed flag as a serializable API object.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class SubscriptionState(val subscribed: Boolean)
