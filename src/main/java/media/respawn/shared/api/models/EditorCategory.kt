package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/**
 * A category an author can file a post under. id, slug and name are required; the nullable
 * keys must still be present.
 */
@Serializable
data class EditorCategory(
    val id: String,
    val slug: String,
    val name: String,
    val description: String?,
    val icon: String?,
    val color: String?,
)
