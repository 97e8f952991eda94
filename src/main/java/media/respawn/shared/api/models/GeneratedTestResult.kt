/*
 * Serializable test result whose key and title are required and other fields nullable.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class GeneratedTestResult(
    val key: String,
    val title: String,
    val description: String?,
    val imageMediaId: String?,
    val points: Int?
)
