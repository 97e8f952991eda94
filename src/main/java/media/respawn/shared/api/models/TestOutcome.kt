package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

// One outcome of a test, with an optional description and image.
@Serializable
data class TestOutcome(
    val id: String,
    val title: String,
    val description: String?,
    val image: ResolvedMedia?,
)
