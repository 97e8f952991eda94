/*
 * Serializable poll input whose baseRevision defaults to null, so decoding accepts data without
 * it.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class EditorPollInput(
    val baseRevision: String? = null,
    val question: String,
    val options: List<EditorPollOptionInput>
)
