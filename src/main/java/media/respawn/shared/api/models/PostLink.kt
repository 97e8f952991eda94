/*
 * Serializable link pairing a title and URL, optionally naming a post by id.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PostLink(val title: String, val url: String, val postId: String? = null)
