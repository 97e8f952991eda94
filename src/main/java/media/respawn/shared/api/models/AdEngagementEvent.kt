/*
 * Models one ad engagement event, where creativeId and token default to null when they are missing
 * from the input.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * This serial name is written as the type discriminator when the event is encoded polymorphically
 * as EngagementEvent.
 */
@SerialName(value = "ad")
@Serializable
data class AdEngagementEvent (

    @SerialName(value = "zone")
    val zone: AdEngagementEventZone,

    @SerialName(value = "pageviewId")
    val pageviewId: kotlin.String,

    @SerialName(value = "type")
    val type: AdEngagementEventType,

    @SerialName(value = "creativeId")
    val creativeId: kotlin.String? = null,

    @SerialName(value = "token")
    val token: kotlin.String? = null

) : EngagementEvent
