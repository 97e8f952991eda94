/*
 * Serializable input carrying one slug string.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class TestSlugInput(val slug: String)
