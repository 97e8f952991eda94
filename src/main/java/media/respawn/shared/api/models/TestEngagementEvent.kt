/*
 * Serializable EngagementEvent that records one typed interaction with a test at a given surface
 * and position; in polymorphic serialization its type name is "test".
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@JsonClassDiscriminator("kind")
@SerialName("test")
public data class TestEngagementEvent(
    public val testId: String,
    public val surface: TestEngagementEventSurface,
    public val position: Int,
    public val type: TestEngagementEventType
) : EngagementEvent
