/*
 * Serializable payload holding one boolean that sets whether a post is featured.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PostFeaturedInput(
    val featured: Boolean,
)
