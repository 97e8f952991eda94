/*
 * Serializable question carrying a key, description, optional image media id and its list of
 * answer options.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
public data class GeneratedTestQuestion(
    val key: String,
    val description: String,
    val imageMediaId: String?,
    val options: List<GeneratedTestOption>,
)
