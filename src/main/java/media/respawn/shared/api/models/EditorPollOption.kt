package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/** A single option of an editor poll. */
@Serializable
data class EditorPollOption(
    val id: String,
    val key: String,
    val name: String,
    val imageMediaId: String?,
    val image: ResolvedMedia?,
    val votes: Int,
)
