/*
 * Serializable list of related post links under a title that may be null.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable data class RelatedPosts(val title: String?, val items: List<RelatedPostLink>)
