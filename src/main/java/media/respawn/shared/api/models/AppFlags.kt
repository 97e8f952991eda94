package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/**
 * Application flags.
 *
 * @property emailVerificationRequired Whether email verification is required.
 */
@Serializable
data class AppFlags(
    val emailVerificationRequired: Boolean,
)
