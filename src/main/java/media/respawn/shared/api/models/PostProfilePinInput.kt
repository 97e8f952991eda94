/*
 * Serializable input with one required pinned Boolean; with no default, decoding fails when the
 * field is absent.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PostProfilePinInput(
    val pinned: Boolean,
)
