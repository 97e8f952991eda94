package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/** A batch of engagement events. */
@Serializable
public data class EngagementBatch(val events: List<EngagementEvent>)
