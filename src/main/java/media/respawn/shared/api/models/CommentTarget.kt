/*
 * Serializable data holder carrying kind, id, title, path and url, each a non-null string with no
 * default value.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class CommentTarget(
    val kind: kotlin.String,
    val id: kotlin.String,
    val title: kotlin.String,
    val path: kotlin.String,
    val url: kotlin.String,
)
