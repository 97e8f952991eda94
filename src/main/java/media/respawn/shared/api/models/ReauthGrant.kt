package media.respawn.shared.api.models

import kotlinx.serialization.Serializable
import kotlin.time.Instant

/** Re-authentication token together with the instant it expires. */
@Serializable
data class ReauthGrant(
    val reauthToken: String,
    val expiresAt: Instant,
)
