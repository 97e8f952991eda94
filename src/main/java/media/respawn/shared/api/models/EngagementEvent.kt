package media.respawn.shared.api.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * A single engagement event. The JSON "kind" field selects the variant.
 */
@Serializable
@JsonClassDiscriminator("kind")
public sealed interface EngagementEvent
