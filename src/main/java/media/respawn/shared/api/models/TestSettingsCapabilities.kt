/*
 * Serializable holder of three required Boolean flags for slug, autopost and author changes.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class TestSettingsCapabilities(
    val canChangeSlug: Boolean,
    val canChangeAutopost: Boolean,
    val canChangeAuthor: Boolean,
)
