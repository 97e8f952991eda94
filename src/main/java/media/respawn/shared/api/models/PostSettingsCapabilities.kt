/*
 * Serializable set of three required boolean flags: metadata editing, autopost editing and profile
 * pinning.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PostSettingsCapabilities(
    val canEditMetadata: Boolean,
    val canEditAutopost: Boolean,
    val canPinToProfile: Boolean
)
