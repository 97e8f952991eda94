/*
 * Serializable pair of a link's title and URL, both required.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PostLinkInput(val title: String, val url: String)
