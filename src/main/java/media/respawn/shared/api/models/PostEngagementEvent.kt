/*
 * Serializable record of one engagement with a post, tagged "post" as a subtype of
 * EngagementEvent, naming the post, its surface and the action.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@JsonClassDiscriminator(discriminator = "kind")
@SerialName(value = "post")
data class PostEngagementEvent(
    val postId: kotlin.String,
    val surface: PostEngagementEventSurface,
    val type: PostEngagementEventType,
) : EngagementEvent
