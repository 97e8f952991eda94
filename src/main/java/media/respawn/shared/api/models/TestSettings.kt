/*
 * Serializable settings record for one testId, in which slug is the only nullable field.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class TestSettings(
    val testId: String,
    val slug: String?,
    val autopost: Boolean,
    val author: TestSettingsAuthor,
    val capabilities: TestSettingsCapabilities,
)
