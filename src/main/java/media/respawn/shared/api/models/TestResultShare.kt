/*
 * Holds two URL strings, url and imageUrl, serialized together through kotlinx.serialization.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class TestResultShare(
    val url: String,
    val imageUrl: String,
)
