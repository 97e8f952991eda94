/*
 * Holds four required string fields for a tag: id, slug, name and kind.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PostAiSuggestedTag(
    val id: String,
    val slug: String,
    val name: String,
    val kind: String
)
