/*
 * Serializable record with a single blocked flag describing the viewer's relation to a profile.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class UserProfileViewer(
    val blocked: Boolean,
)
