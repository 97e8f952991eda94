package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

// ── Auth ────────────────────────────────────────────────────────────────────────

@Serializable
data class AuthResult(
    val token: String,
    val user: AuthUser,
    val session: AuthSession,
)
