package media.respawn.shared.auth

import kotlinx.coroutines.flow.StateFlow
import media.respawn.shared.api.models.DeviceSession

/** Identity operations and the observable [AuthState]. */
interface AuthService {
    /**
     * Consumers observe this rather than the results of individual calls.
     */
    val state: StateFlow<AuthState>

    suspend fun signUp(name: String, email: String, password: String): AuthOutcome<Unit>

    suspend fun signIn(email: String, password: String): AuthOutcome<Account>

    suspend fun refreshSession(): AuthOutcome<Account>

    /**
     * Returns [SignOutResult] rather than [AuthOutcome], so it has its own result type.
     */
    suspend fun signOut(): SignOutResult

    /** Revokes one of the signed-in account's sessions. */
    suspend fun revokeSession(sessionId: String): AuthOutcome<Unit>

    /** The signed-in account's sessions. */
    suspend fun listSessions(): AuthOutcome<List<DeviceSession>>

    /** Redeems an email verification token. */
    suspend fun verifyEmail(token: String): AuthOutcome<EmailVerification>

    suspend fun resendVerificationEmail(email: String): AuthOutcome<Unit>

    suspend fun requestPasswordReset(email: String): AuthOutcome<Unit>

    suspend fun resetPassword(token: String, newPassword: String): AuthOutcome<Unit>
}
