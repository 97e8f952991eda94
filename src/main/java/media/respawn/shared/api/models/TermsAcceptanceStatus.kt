/*
 * Serializable model reporting whether the current terms version is accepted, when, and its URL.
 */
package media.respawn.shared.api.models

import kotlin.time.Instant
import kotlinx.serialization.Serializable

@Serializable
data class TermsAcceptanceStatus(
    val currentVersion: String,
    val accepted: Boolean,
    val acceptedAt: Instant?,
    val url: String,
)
