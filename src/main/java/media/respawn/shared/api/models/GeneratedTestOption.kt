/*
 * Holds one kotlinx-serialized answer option: its key, text, optional image, correctness flag and
 * optional result mapping.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
public data class GeneratedTestOption(
    val key: String,
    val title: String,
    val description: String?,
    val imageMediaId: String?,
    val isCorrect: Boolean,
    /**
     * Optional mapping to result entry key.
     */
    val resultKey: String?,
)
