/*
 * Supplies fixed data for Compose previews of the account screens: an AuthService whose state flow
 * holds a given state and whose every suspend call throws, legal document links, a pre-filled form
 * state and a signed-in user. None of it reaches a server; previews only read these values and
 * render them.
 */
package media.respawn.app.ui.account

import media.respawn.shared.api.models.AuthUser
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import media.respawn.shared.api.models.DeviceSession
import media.respawn.shared.api.models.LegalDocumentLink
import media.respawn.shared.api.models.LegalInfo
import media.respawn.shared.auth.Account
import media.respawn.shared.auth.AuthFailure
import media.respawn.shared.auth.AuthField
import media.respawn.shared.auth.AuthOutcome
import media.respawn.shared.auth.AuthService
import media.respawn.shared.auth.AuthState
import media.respawn.shared.auth.EmailVerification
import media.respawn.shared.auth.SignOutResult

/** A guest session for previews; every call fails loudly, since a preview signs in nobody. */
internal fun previewAuthService(state: AuthState = AuthState.Guest): AuthService = object : AuthService {
    // A new MutableStateFlow for each service, holding the given state; nothing in this object
    // ever changes it.
    override val state: StateFlow<AuthState> = MutableStateFlow(state)

    override suspend fun signUp(name: String, email: String, password: String): AuthOutcome<Unit> = calls()

    override suspend fun signIn(email: String, password: String): AuthOutcome<Account> = calls()

    override suspend fun refreshSession(): AuthOutcome<Account> = calls()

    override suspend fun signOut(): SignOutResult = calls()

    override suspend fun revokeSession(sessionId: String): AuthOutcome<Unit> = calls()

    override suspend fun listSessions(): AuthOutcome<List<DeviceSession>> = calls()

    override suspend fun verifyEmail(token: String): AuthOutcome<EmailVerification> = calls()

    override suspend fun resendVerificationEmail(email: String): AuthOutcome<Unit> = calls()

    override suspend fun requestPasswordReset(email: String): AuthOutcome<Unit> = calls()

    override suspend fun resetPassword(token: String, newPassword: String): AuthOutcome<Unit> = calls()

    // Returning Nothing lets this one helper stand in for every return type above; error throws
    // IllegalStateException with this message.
    private fun calls(): Nothing = error("A preview calls no server")
}

/**
 * Every document shares the same revision value; only the title and the URL's path segment differ.
 */
private fun previewDocument(title: String, path: String) =
    LegalDocumentLink(title = title, url = "https://respawn.media/$path", revisedAt = "2025-01-01")

/** Legal documents of previews; the links lead nowhere a preview can open. */
internal val previewLegalInfo = LegalInfo(
    privacy = previewDocument("Политика конфиденциальности", "privacy"),
    personalDataConsent = previewDocument("Согласие на обработку персональных данных", "consent"),
    terms = previewDocument("Пользовательское соглашение", "terms"),
    rules = previewDocument("Правила сообщества", "rules"),
    recommendations = previewDocument("Рекомендательные технологии", "recommendations"),
    personalDataConsentVersion = "1",
    termsVersion = "1",
)

/**
 * A form already showing [fieldErrors] (string resources, as local rules give them) and then
 * [failure], so previews render error states without a call.
 */
@Composable
internal fun formPreview(
    failure: AuthFailure? = null,
    fieldErrors: Map<AuthField, Int> = emptyMap(),
): FormState = remember {
    // Field errors are applied first and the failure after, so the form shows both; remember keeps
    // the state from the first composition even if the arguments change later.
    FormState().apply {
        // Wraps each string resource id as a local field error, so a preview shows a rule's
        // message without running the rule.
        validate(fieldErrors.mapValues { FieldError.Local(it.value) })
        if (failure != null) failed(failure)
    }
}

/** The signed-in user of the profile previews. */
internal val previewUser = AuthUser(
    id = "u1",
    email = "test.user@mail.example",
    emailVerified = true,
    name = "Иван Петров",
    username = "testuser",
    role = "USER",
)
