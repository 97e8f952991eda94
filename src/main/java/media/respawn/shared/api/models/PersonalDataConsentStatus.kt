/*
 * Serializable record of personal data consent: document version, given flag, timestamps when
 * given or revoked, and link.
 */
package media.respawn.shared.api.models

import kotlin.time.Instant
import kotlinx.serialization.Serializable

@Serializable
data class PersonalDataConsentStatus(
    val currentVersion: String,
    val given: Boolean,
    val givenAt: Instant?,
    val revokedAt: Instant?,
    val url: String,
)
