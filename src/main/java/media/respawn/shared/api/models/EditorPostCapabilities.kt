package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/**
 * Tells the editor which actions are permitted for the current editor on this post.
 */
@Serializable
data class EditorPostCapabilities(
    val canEdit: Boolean,
    val canDelete: Boolean,
    val canPublish: Boolean,
)
