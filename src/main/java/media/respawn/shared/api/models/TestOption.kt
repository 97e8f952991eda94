/*
 * Serializable test option holding an id, a title and an optional resolved image.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class
TestOption(
    val id: String,
    val title: String,
    val image: ResolvedMedia?,
)
