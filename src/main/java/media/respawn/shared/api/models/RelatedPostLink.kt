/*
 * Serializable link to one related post, where postId and imageUrl may be null.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class RelatedPostLink(val title: String, val url: String, val postId: String?, val imageUrl: String?)
