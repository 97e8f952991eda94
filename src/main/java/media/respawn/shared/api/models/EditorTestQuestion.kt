/*
 * A kotlinx-serializable question record holding a key, a description, a nullable image id plus
 * its resolved media, and answer options.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class EditorTestQuestion(
    val key: String,
    val description: String,
    val imageMediaId: String?,
    val image: ResolvedMedia?,
    val options: List<EditorTestOption>,
)
