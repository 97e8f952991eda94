/*
 * Serializable tag with an id, a slug and a name, all of them required non-null strings.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class EditorTag(
    val id: String,
    val slug: String,
    val name: String
)
