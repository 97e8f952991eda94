/*
 * Serializable author record where id is always required, while name and username may be null.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class TestSettingsAuthor(
    val id: String,
    val name: String?,
    val username: String?,
)
