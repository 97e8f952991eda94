/*
 * Serializable rules status: required flag, current and accepted versions, acceptance time, link.
 */
package media.respawn.shared.api.models

import kotlin.time.Instant
import kotlinx.serialization.Serializable

@Serializable
data class UgcRulesStatus(
    val required: Boolean,
    val currentVersion: String,
    val acceptedVersion: String?,
    val acceptedAt: Instant?,
    val url: String,
)
