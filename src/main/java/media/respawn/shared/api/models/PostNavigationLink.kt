/*
 * Serializable link to an adjacent post; every field is a required, non-null string.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PostNavigationLink(
    val id: String,
    val title: String,
    val path: String,
    val url: String
)
