/*
 * Serializable model with one required boolean under the key "featured".
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TestFeaturedInput(
    @SerialName("featured")
    val featured: Boolean
)
