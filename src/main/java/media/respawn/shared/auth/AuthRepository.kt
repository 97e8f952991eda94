package media.respawn.shared.auth

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.http.contentType
import io.ktor.http.encodeURLPathPart
import io.ktor.util.reflect.typeInfo
import io.ktor.utils.io.InternalAPI
import java.util.concurrent.CancellationException
import kotlin.NoWhenBranchMatchedException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import media.respawn.shared.api.ContractOperation
import media.respawn.shared.api.models.AuthResult
import media.respawn.shared.api.models.AuthUser
import media.respawn.shared.api.models.CurrentSession
import media.respawn.shared.api.models.DeviceSession
import media.respawn.shared.api.models.DeviceSessionList
import media.respawn.shared.api.models.EmailRequest
import media.respawn.shared.api.models.ErrorIssue
import media.respawn.shared.api.models.MyProfile
import media.respawn.shared.api.models.ResetPasswordRequest
import media.respawn.shared.api.models.SignInRequest
import media.respawn.shared.api.models.SignUpRequest
import media.respawn.shared.api.models.SignUpResult
import media.respawn.shared.api.models.VerifyEmailRequest
import media.respawn.shared.api.models.VerifyEmailResult
import media.respawn.shared.net.ApiClient
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.SessionRevocationListener
import media.respawn.shared.net.execute

/**
 * The [AuthService] implementation and the holder of the session state.
 *
 * It turns an auth response into a session: the token, the device push tag and the user id go to
 * the [SessionTokenVault]. Everything the session takes with it when it ends is cleared through
 * [privateState].
 */
class AuthRepository(
    private val client: ApiClient,
    private val vault: SessionTokenVault,
    private val privateState: List<PrivateAccountState>,
    private val scope: CoroutineScope,
    private val report: (path: String, cause: Throwable?) -> Unit,
    private val onSession: (CurrentSession) -> Unit,
    private val signOutHook: SignOutHook,
) : AuthService, SessionRevocationListener {

    /**
     * The state stays Unknown until start() has read the vault, so observers cannot tell a guest
     * from a stored session before then.
     */
    private val mutableState = MutableStateFlow<AuthState>(AuthState.Unknown)
    override val state: StateFlow<AuthState> = mutableState.asStateFlow()

    private val sessionLock = Mutex()
    /**
     * Every sign-in, sign-out, revocation or user change adds one. A reply that was requested
     * under an older value is not applied to the current session.
     */
    private val mutableGeneration = MutableStateFlow(0L)
    val sessionGeneration: StateFlow<Long> = mutableGeneration.asStateFlow()

    /** Decides the first state from what is still stored. */
    suspend fun start() {
        // Holding the lock keeps start() from interleaving with establish() or a revocation that
        // is writing the vault at the same moment.
        sessionLock.withLock {
            val token = vault.token()
            val stored = if (token != null) vault.userId() else null
            mutableState.update { current ->
                when {
                    token != null -> AuthState.SignedIn(account = null, userId = stored)
                    // A revocation or storage loss reported before start() ran is kept, so the
                    // user still sees why the session ended instead of a plain Guest state.
                    current is AuthState.SessionEnded -> current
                    else -> AuthState.Guest
                }
            }
            // Bumping the generation here makes any refresh that began before start() discard its
            // reply.
            nextGeneration()
        }
    }

    override suspend fun signIn(email: String, password: String): AuthOutcome<Account> {
        val result = client.execute<AuthResult> {
            method = HttpMethod.Post
            url("auth/sign-in")
            contentType(ContentType.Application.Json)
            // Only the email is trimmed. Spaces in a password are kept as typed.
            setBody(SignInRequest(email = email.trim(), password = password))
        }

        return when (result) {
            is ApiResult.Success -> AuthOutcome.Success(establish(result.value))
            is ApiResult.Failure -> result.authFailure("sign-in")
        }
    }

    override suspend fun signUp(name: String, email: String, password: String): AuthOutcome<Unit> {
        val result = client.execute<SignUpResult> {
            method = HttpMethod.Post
            url("auth/sign-up")
            contentType(ContentType.Application.Json)
            setBody(
                SignUpRequest(
                    email = email.trim(),
                    password = password,
                    name = name.trim(),
                    rulesAccepted = true,
                ),
            )
        }

        return when (result) {
            is ApiResult.Success -> when (result.value.status) {
                // Only this status counts as success. Any other status in a successful reply is
                // treated as a contract violation.
                SIGN_UP_VERIFICATION_REQUIRED -> AuthOutcome.Success(Unit)
                else -> {
                    // An unknown status is surfaced as a contract violation.
                    report("sign-up: unknown status '${result.value.status}'", null)
                    // The violation is recorded with 200 because the transport succeeded and only
                    // the body broke the contract.
                    val violation = client.contractViolations.violation(
                        operation = ContractOperation.SIGN_UP,
                        status = HTTP_OK,
                        reason = "Unknown sign-up status '${result.value.status}'",
                    )
                    AuthOutcome.Failure(AuthFailure.Protocol(violation.status, violation.reason))
                }
            }

            is ApiResult.Failure -> result.authFailure("sign-up")
        }
    }

    override suspend fun resendVerificationEmail(email: String): AuthOutcome<Unit> =
        noContent("verification-email") {
            method = HttpMethod.Post
            url("auth/verification-email")
            contentType(ContentType.Application.Json)
            setBody(EmailRequest(email = email.trim()))
        }

    override suspend fun verifyEmail(token: String): AuthOutcome<EmailVerification> {
        // A device that is signed in refuses verification before the request goes out.
        if (sessionLock.withLock { vault.token() } != null) return AuthOutcome.Failure(AuthFailure.SignedIn)
        val result = client.execute<VerifyEmailResult> {
            method = HttpMethod.Post
            url("auth/verify-email")
            contentType(ContentType.Application.Json)
            setBody(VerifyEmailRequest(token = token))
        }

        return when (result) {
            is ApiResult.Success -> {
                val authResult = result.value.auth
                // A successful reply without auth data means the email was already verified and no
                // session is created.
                if (authResult == null) {
                    AuthOutcome.Success(EmailVerification.AlreadyVerified)
                } else {
                    AuthOutcome.Success(
                        EmailVerification.SignedIn(establish(authResult)),
                    )
                }
            }

            is ApiResult.Failure -> result.authFailure("verify-email")
        }
    }

    override suspend fun requestPasswordReset(email: String): AuthOutcome<Unit> =
        noContent("password/forgot") {
            method = HttpMethod.Post
            url("auth/password/forgot")
            contentType(ContentType.Application.Json)
            setBody(EmailRequest(email = email.trim()))
        }

    override suspend fun resetPassword(token: String, newPassword: String): AuthOutcome<Unit> =
        noContent("password/reset") {
            method = HttpMethod.Post
            url("auth/password/reset")
            contentType(ContentType.Application.Json)
            setBody(ResetPasswordRequest(token = token, newPassword = newPassword))
        }

    override suspend fun refreshSession(): AuthOutcome<Account> {
        // The generation is captured before the request. If a sign-in or sign-out completes while
        // the request is in flight, the check below drops this reply rather than applying an old
        // session's account.
        val generation = sessionLock.withLock { sessionGeneration.value }
        return when (val result = client.execute<CurrentSession> { url("auth/session") }) {
            is ApiResult.Failure -> result.authFailure("session")
            is ApiResult.Success -> {
                val account = Account(
                    user = result.value.user,
                    sessionId = result.value.session.id,
                )

                val serverPushTag = result.value.session.pushTag
                sessionLock.withLock {
                    val current = state.value
                    if (sessionGeneration.value == generation && current is AuthState.SignedIn) {
                        // Each value is written only when it differs from the stored one, so a
                        // refresh that changes nothing costs no vault write.
                        if (vault.pushTag() != serverPushTag) vault.writePushTag(serverPushTag)
                        val serverUserId = account.user.id
                        if (vault.userId() != serverUserId) vault.writeUserId(serverUserId)
                        mutableState.value = AuthState.SignedIn(account = account)
                        // A stored user id that differs from the server's means the session
                        // belongs to someone else. The server's id wins and the generation moves
                        // on, so other refreshes in flight are discarded.
                        if (current.userId != null && current.userId != serverUserId) {
                            report(
                                "session: the stored user id is not the session's user; the server's is kept",
                                null,
                            )
                            nextGeneration()
                        }
                        onSession(result.value)
                    }
                }
                AuthOutcome.Success(account)
            }
        }
    }

    override suspend fun signOut(): SignOutResult {
        try {
            signOutHook.beforeSignOut()
            return revokeAndEndSession()
        } finally {
            // afterSignOut runs even when revocation or clean-up throws, so every beforeSignOut is
            // paired with it.
            signOutHook.afterSignOut()
        }
    }

    private suspend fun revokeAndEndSession(): SignOutResult {
        val result = client.execute<Unit> {
            method = HttpMethod.Delete
            url("auth/session")
        }
        val outcome = when {
            result is ApiResult.Success -> SignOutResult.Revoked
            // An unauthorized reply means the server no longer accepts the token, which counts as
            // revoked as well.
            result is ApiResult.Error && result.error.code == ApiErrorCode.UNAUTHORIZED ->
                SignOutResult.Revoked
            result is ApiResult.Failure -> {
                val reason = result.authFailure("sign-out").failure
                report(
                    "sign-out: the server did not revoke the session ($reason); signed out locally",
                    null,
                )
                SignOutResult.LocalOnly(reason)
            }
            else -> throw NoWhenBranchMatchedException()
        }

        try {
            // Once the server call has returned, the local clean-up must finish even if the caller
            // is cancelled. Otherwise the server and the device would disagree about the session.
            withContext(NonCancellable) {
                endSession(nextState = AuthState.Guest)
            }
        } catch (failure: SessionCleanupException) {
            report("sign-out: the session clean-up failed", failure)
            // The failure is reported and then still rethrown, so the caller learns that local
            // data may remain.
            throw failure
        }
        return outcome
    }

    internal suspend fun <T> deleteAccount(
        deletion: suspend () -> ApiResult<T>,
    ): ApiResult<T> = withContext(NonCancellable) {
        // The token is captured before the deletion runs. A sign-in that completes during the
        // request changes the stored token, and the check below then leaves that newer session
        // alone.
        val token = sessionLock.withLock { vault.token() }
        val result = deletion()
        if (result is ApiResult.Success) {
            sessionLock.withLock {
                // The session ends only if it is still the one the deletion ran under.
                val current = vault.token()
                // A null token means the session has already ended, and clearing again resets the
                // private state and the Guest state.
                if (current == null || current == token) {
                    endSessionLocked(nextState = AuthState.Guest)
                }
            }
        }
        result
    }

    override suspend fun listSessions(): AuthOutcome<List<DeviceSession>> =
        when (val result = client.execute<DeviceSessionList> { url("auth/sessions") }) {
            is ApiResult.Success -> AuthOutcome.Success(result.value.items)
            is ApiResult.Failure -> result.authFailure("sessions")
        }

    override suspend fun revokeSession(sessionId: String): AuthOutcome<Unit> {
        // An empty id would turn the path into "auth/sessions/", which is a different route.
        require(sessionId.isNotEmpty()) { "Session id must not be empty" }
        return noContent(operation = "sessions/{id}", sessionNotFound = true) {
            method = HttpMethod.Delete
            url("auth/sessions/${sessionId.encodeURLPathPart()}")
        }
    }

    override suspend fun onSessionRevoked(rejectedToken: String?) {
        sessionLock.withLock {
            val current = vault.token()

            // A 401 for a token we no longer hold is a late reply to a request signed before this
            // sign-in; revoking on it would sign out the session that just came into being.
            if (current != rejectedToken) return@withLock

            report("Device session revoked by the server (401 UNAUTHORIZED)", null)

            // Local state is reported as ended even when clearing it fails: the server has
            // already refused the token.
            reportingClearFailure("revocation") {
                endSessionLocked(
                    nextState = AuthState.SessionEnded(end = SessionEnd.Revoked),
                )
            }
        }
    }

    /** The stored device push tag. */
    suspend fun pushTag(): String? = sessionLock.withLock { vault.pushTag() }

    /**
     * The stored session can no longer be read. Like a revoked session this ends the visible
     * session at once; the stored state is cleared afterwards.
     */
    fun onSessionStorageLost(
        reason: String,
        cause: Throwable?,
    ) {
        // The session is reported as ended even when the clear below fails: the failure merges
        // into the signed-out state rather than undoing it.
        report("Device session lost: $reason", cause)
        // The visible state and the generation change at once and without the lock, so this can be
        // called from non-suspending code. The stored data is cleared later in scope.
        mutableState.value = AuthState.SessionEnded(end = SessionEnd.StorageLost(reason))
        nextGeneration()
        scope.launch {
            reportingClearFailure("storage loss") {
                sessionLock.withLock {
                    val failures = mutableListOf<Exception>()
                    attempt(failures) { vault.clear() }
                    clearPrivateState(failures)
                }
            }
        }
    }

    /**
     * Keeps the session holder in sync with a profile the user has just changed.
     * A profile of a different user is ignored.
     */
    suspend fun onProfileChanged(profile: MyProfile) {
        sessionLock.withLock {
            // Nothing happens while signed out, while the account is still unloaded after start(),
            // or when the profile belongs to another user.
            val signedIn = state.value as? AuthState.SignedIn ?: return
            val account = signedIn.account ?: return
            if (account.user.id != profile.id) return
            val updatedUser = account.user.copy(
                email = profile.email,
                emailVerified = profile.emailVerified,
                name = profile.name,
                username = profile.username,
            )
            mutableState.value = AuthState.SignedIn(
                account = account.copy(user = updatedUser),
            )
        }
    }

    /** Stores a new session, replacing any stored one, and signs its account in. */
    internal suspend fun establish(auth: AuthResult): Account {
        val account = Account(user = auth.user, sessionId = auth.session.id)

        // The vault write, the state and the generation change together. A cancellation here would
        // otherwise leave a stored token with no signed-in state.
        withContext(NonCancellable) {
            sessionLock.withLock {
                // A failure while clearing the old session is reported rather than thrown, so the
                // new session is still written.
                if (vault.token() != null) {
                    reportingClearFailure("session replacement") {
                        val failures = mutableListOf<Exception>()
                        attempt(failures) { vault.clear() }
                        clearPrivateState(failures)
                    }
                }

                vault.write(token = auth.token, pushTag = auth.session.pushTag, userId = auth.user.id)
                mutableState.value = AuthState.SignedIn(account = account)
                nextGeneration()
            }
        }
        return account
    }

    private suspend fun endSession(nextState: AuthState) {
        sessionLock.withLock { endSessionLocked(nextState) }
    }

    private suspend fun endSessionLocked(nextState: AuthState) {
        val failures = mutableListOf<Exception>()
        // The vault is cleared and the state set before the private stores are cleared. A failure
        // thrown by clearPrivateState therefore arrives after the session has already ended.
        attempt(failures) { vault.clear() }
        mutableState.value = nextState
        nextGeneration()
        clearPrivateState(failures)
    }

    private fun nextGeneration() {
        mutableGeneration.update { generation -> generation + 1L }
    }

    /**
     * Clears what the session took with it. Every clearer runs even when an earlier one fails.
     * Any CancellationException among the failures is rethrown after all clearers have run, with
     * the rest suppressed into it; otherwise the failures surface as one SessionCleanupException.
     */
    internal suspend fun clearPrivateState(
        failures: MutableList<Exception> = mutableListOf(),
    ) {
        for (state in privateState) {
            attempt(failures) { state.clear() }
        }
        if (failures.isEmpty()) return

        // A cancellation outranks the rest: when a store fails because the coroutine is
        // cancelled, the wrapper must not turn that into an ordinary failure.
        val cancellation = failures.firstOrNull { it is CancellationException }
        // Without a cancellation among the failures, they are all wrapped in one
        // SessionCleanupException. For example, two failing stores give a single exception that
        // carries both.
        if (cancellation == null) throw SessionCleanupException(failures)
        // The cancellation is compared by identity, so only that one instance is left out of its
        // own suppressed list.
        failures.filterNot { it === cancellation }.forEach(cancellation::addSuppressed)
        throw cancellation
    }

    /**
     * Runs a clean-up step and reports, rather than throws, its failure. Cancellation still
     * propagates.
     */
    private suspend fun reportingClearFailure(
        path: String,
        block: suspend () -> Unit,
    ) {
        try {
            block()
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            report("$path: the session clean-up failed", exception)
        }
    }

    /**
     * This also collects a CancellationException. clearPrivateState rethrows it after every
     * clearer has run.
     */
    private inline fun attempt(
        failures: MutableList<Exception>,
        step: () -> Unit,
    ) {
        try {
            step()
        } catch (exception: Exception) {
            failures.add(exception)
        }
    }

    /** Runs a contract route that answers with no body. */
    private suspend fun noContent(
        operation: String,
        sessionNotFound: Boolean = false,
        request: HttpRequestBuilder.() -> Unit,
    ): AuthOutcome<Unit> =
        when (val result = client.execute<Unit>(request)) {
            is ApiResult.Success -> AuthOutcome.Success(Unit)
            is ApiResult.Failure -> result.authFailure(operation, sessionNotFound)
        }

    private fun ApiResult.Failure.authFailure(
        operation: String,
        sessionNotFound: Boolean = false,
    ): AuthOutcome.Failure = AuthOutcome.Failure(
        authFailureOf(
            result = this,
            operation = operation,
            report = report,
            sessionNotFound = sessionNotFound,
        ),
    )

    companion object {
        private const val HTTP_OK = 200

        /** The sign-up status that asks the user to verify their email. */
        const val SIGN_UP_VERIFICATION_REQUIRED = "verification_required"
    }
}

/** The name shown in the UI — the user's name, or the username when it is unset or blank. */
val AuthUser.displayName: String
    get() = name?.ifBlank { null } ?: username

/**
 * Collapses a typed [ApiResult.Failure] into an [AuthFailure]. Unmapped server errors, protocol
 * violations and network failures are passed to [report]; reporting does not change the outcome.
 *
 * With [sessionNotFound] set, a NOT_FOUND error maps to [AuthFailure.SessionNotFound].
 */
fun authFailureOf(
    result: ApiResult.Failure,
    operation: String,
    report: (String, Throwable?) -> Unit,
    sessionNotFound: Boolean = false,
): AuthFailure = when (result) {
    is ApiResult.Error -> when (result.error.code) {
        // Each recognised code maps to a fixed failure; only the fallback branches below and
        // non-error results are reported.
        ApiErrorCode.INVALID_CREDENTIALS -> AuthFailure.InvalidCredentials
        ApiErrorCode.EMAIL_NOT_VERIFIED -> AuthFailure.EmailNotVerified
        ApiErrorCode.BANNED -> AuthFailure.Banned
        ApiErrorCode.RATE_LIMITED -> AuthFailure.RateLimited(result.error.retryAfterSeconds)
        ApiErrorCode.TOKEN_INVALID -> AuthFailure.TokenInvalid
        ApiErrorCode.UNAUTHORIZED -> AuthFailure.Unauthorized
        // NOT_FOUND means a missing session only when the caller asked for that reading; otherwise
        // it is reported like any unmapped error.
        ApiErrorCode.NOT_FOUND -> if (sessionNotFound) AuthFailure.SessionNotFound
        else {
            report("$operation: ${result.error.status} ${result.error.rawCode}", null)
            AuthFailure.Server(result.error.status, result.error.rawCode)
        }
        ApiErrorCode.VALIDATION_FAILED -> validationFailure(result.error.issues)
        else -> {
            report("$operation: ${result.error.status} ${result.error.rawCode}", null)
            AuthFailure.Server(result.error.status, result.error.rawCode)
        }
    }
    is ApiResult.ProtocolViolation -> {
        report("$operation: protocol violation, status ${result.status}: ${result.reason}", null)
        AuthFailure.Protocol(result.status, result.reason)
    }
    is ApiResult.NetworkFailure -> {
        report("$operation: network failure", result.cause)
        AuthFailure.Network
    }
}

/**
 * Splits server issues into per-field messages the form can show, plus leftovers whose path
 * matches no [AuthField].
 */
private fun validationFailure(issues: List<ErrorIssue>): AuthFailure.Validation {
    val byField = LinkedHashMap<AuthField, String>()
    val unmapped = ArrayList<ErrorIssue>()
    for (issue in issues) {
        // Paths must match exactly.
        val field = AuthField.entries.find { it.path == issue.path }
        if (field != null) {
            // One message per field; the first one reported wins.
            if (byField[field] == null) byField[field] = issue.message
        } else {
            // Unmatched issues are kept, not dropped, so callers can still show them.
            unmapped.add(issue)
        }
    }
    // LinkedHashMap keeps fields in the order the server first reported them.
    return AuthFailure.Validation(byField, unmapped)
}

/**
 * Sets a JSON request body typed as [T]. A null body sends [NullBody]; an [OutgoingContent] body
 * is sent as is, without a body type.
 */
@OptIn(InternalAPI::class)
internal inline fun <reified T : Any> HttpRequestBuilder.jsonBody(body: T?) {
    // The JSON content type is set on every path, including a null body.
    contentType(ContentType.Application.Json)
    if (body == null) {
        setBody(NullBody)
        // The type is still recorded, so the null body is typed as [T].
        bodyType = typeInfo<T>()
    } else {
        // Prebuilt content returns early with no body type, so it is sent as built rather than
        // serialized.
        if (body is OutgoingContent) {
            setBody<OutgoingContent>(body)
            bodyType = null
            return
        }
        setBody(body)
        bodyType = typeInfo<T>()
    }
}
