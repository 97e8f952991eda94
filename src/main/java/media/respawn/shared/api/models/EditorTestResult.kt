/*
 * A kotlinx-serializable result record with a key and a title, where the description, image id,
 * resolved media and points may be null.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class EditorTestResult(
    val key: String,
    val title: String,
    val description: String?,
    val imageMediaId: String?,
    val image: ResolvedMedia?,
    val points: Int?,
)
