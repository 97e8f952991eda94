/*
 * Drives the account-deletion screen. Compose-observable fields hold the typed input, field errors
 * and progress flags, and each method launches service calls on the given scope and writes their
 * outcomes back into those fields. A deletion proof is built from the profile's confirmation kind,
 * the typed password or code, and any token held by a Reauthenticated OAuth state. delete only
 * opens the confirmation step; confirm rebuilds the proof and submits it. Failures go through
 * failed, which sets the retry time and field errors and may reload the profile or cancel the
 * OAuth flow.
 */
package media.respawn.app.ui.account

import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.clearText
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import media.respawn.app.R
import media.respawn.shared.account.AccountDeletionOutcome
import media.respawn.shared.account.AccountDeletionService
import media.respawn.shared.account.DeletionCodeOutcome
import media.respawn.shared.account.DeletionConfirmation
import media.respawn.shared.account.DeletionFailure
import media.respawn.shared.account.DeletionField
import media.respawn.shared.account.DeletionProof
import media.respawn.shared.account.deletionConfirmationId
import media.respawn.shared.api.OAuthProviderId
import media.respawn.shared.api.models.MyProfile
import media.respawn.shared.auth.OAuthFlowState
import media.respawn.shared.auth.OAuthPurpose
import media.respawn.shared.auth.OAuthService
import media.respawn.shared.auth.OAuthStart
import media.respawn.shared.net.ApiResult
import media.respawn.shared.profile.MyProfiles

/**
 * State and actions for the destructive account-deletion confirmation area.
 *
 * Password and code values are cleared when the service reports a confirmed deletion, after which
 * [onDeleted] is invoked with whether post-deletion cleanup failed.
 */
class AccountDeletionFlow(
    private val deletion: AccountDeletionService,
    private val oauth: OAuthService,
    private val profiles: MyProfiles,
    private val scope: CoroutineScope,
    private val onDeleted: (cleanupFailed: Boolean) -> Unit,
    private val clock: () -> Long = System::currentTimeMillis,
) {
    val password = TextFieldState()
    val code = TextFieldState()

    /**
     * Holds only a failed profile load; a successful load leaves it null.
     */
    var loadFailure by mutableStateOf<ApiResult.Failure?>(null)
        private set
    var passwordError by mutableStateOf<FieldError?>(null)
        private set
    var codeError by mutableStateOf<FieldError?>(null)
        private set
    var failure by mutableStateOf<DeletionFailure?>(null)
        private set
    /**
     * Absolute wall-clock time from the injected clock; null when the last failure carried no
     * delay.
     */
    var retryAtMillis by mutableStateOf<Long?>(null)
        private set
    var codeSent by mutableStateOf(false)
        private set
    var sendingCode by mutableStateOf(false)
        private set
    var confirming by mutableStateOf(false)
        private set
    var deleting by mutableStateOf(false)
        private set

    /**
     * Set only after a confirmed deletion; from then on it stops load from running and stops late
     * load results from being written.
     */
    private var deleted = false

    fun load() {
        if (deleted) return
        loadFailure = null
        scope.launch {
            val result = profiles.load()
            // Checked again after the suspension because deletion may finish while the load runs;
            // a successful result casts to null and clears the error.
            if (!deleted) loadFailure = result as? ApiResult.Failure
        }
    }

    fun reauth(provider: OAuthProviderId, open: (String) -> Boolean) {
        failure = null
        scope.launch {
            val start = oauth.start(provider, OAuthPurpose.Reauth)
            // When the start asks for a URL to be opened and the callback returns false, the OAuth
            // flow is cancelled rather than left running.
            if (start is OAuthStart.Open && !open(start.authorizationUrl)) oauth.cancel()
        }
    }

    fun sendCode() {
        // Prevents overlapping code requests and prevents sending a code while a deletion is in
        // flight.
        if (sendingCode || deleting) return
        sendingCode = true
        failure = null
        codeError = null
        scope.launch {
            when (val outcome = deletion.requestCode()) {
                DeletionCodeOutcome.Sent -> codeSent = true
                is DeletionCodeOutcome.Failed -> failed(outcome.failure)
            }
            // Reset after either outcome, once failed has finished its work.
            sendingCode = false
        }
    }

    fun delete(profile: MyProfile) {
        if (deleting) return
        failure = null
        // Only validates here; the confirmation step opens only when a complete proof can already
        // be built.
        confirming = proofFor(profile, showValidation = true) != null
    }

    fun dismiss() {
        confirming = false
    }

    fun confirm(profile: MyProfile) {
        // Cleared before any guard so a repeated confirm still closes the confirmation step.
        confirming = false
        // The proof is rebuilt because the input or OAuth token may have changed since delete; a
        // null proof aborts silently apart from field errors.
        val proof = proofFor(profile, showValidation = true) ?: return
        if (deleting) return
        deleting = true
        scope.launch {
            when (val outcome = deletion.delete(proof)) {
                is AccountDeletionOutcome.Deleted -> {
                    // Set before anything else so a profile load that finishes afterwards cannot
                    // write loadFailure.
                    deleted = true
                    password.clearText()
                    code.clearText()
                    // Reports whether cleanup after the deletion failed.
                    onDeleted(outcome.cleanupFailed)
                }
                is AccountDeletionOutcome.Failed -> failed(outcome.failure)
            }
            deleting = false
        }
    }

    suspend fun leave() {
        // Cancels only reauth-purpose flows, so a sign-in flow is left untouched.
        if (oauth.state.value.isReauth()) oauth.cancel()
    }

    /**
     * Clears both field errors first, then returns null whenever the input is insufficient. For
     * ReauthEmailCode, a well-formed code without a token also gives null, and no error is shown.
     */
    private fun proofFor(profile: MyProfile, showValidation: Boolean): DeletionProof? {
        passwordError = null
        codeError = null
        val token = (oauth.state.value as? OAuthFlowState.Reauthenticated)?.token
        return when (profile.deletionConfirmationId) {
            DeletionConfirmation.Password -> {
                val value = password.text.toString()
                if (value.isEmpty()) {
                    if (showValidation) {
                        passwordError = FieldError.Local(R.string.field_password_error_empty)
                    }
                    null
                } else {
                    DeletionProof.Password(value)
                }
            }
            DeletionConfirmation.Reauth -> token?.let { DeletionProof.Reauth(it) }
            DeletionConfirmation.ReauthEmailCode -> {
                // The code is trimmed before the format check, but the password is used exactly as
                // typed.
                val value = code.text.toString().trim()
                if (!DeletionProof.isEmailCode(value)) {
                    if (showValidation) {
                        codeError = FieldError.Local(R.string.account_deletion_code_error_format)
                    }
                    null
                } else {
                    token?.let { DeletionProof.ReauthWithCode(it, value) }
                }
            }
            DeletionConfirmation.Unavailable -> null
        }
    }

    private suspend fun failed(failure: DeletionFailure) {
        // Example: RateLimited with 30 seconds at clock 1_000_000 gives 1_030_000; a failure with
        // no delay resets this to null.
        retryAtMillis = failure.retryAfterSeconds()?.let { clock() + it * MILLIS }
        when (failure) {
            DeletionFailure.WrongPassword -> {
                passwordError = FieldError.Local(R.string.account_deletion_wrong_password)
            }
            DeletionFailure.WrongCode -> {
                codeError = FieldError.Local(R.string.account_deletion_wrong_code)
            }
            DeletionFailure.ReauthExpired -> {
                this.failure = failure
                // The failure is reported and the OAuth flow is cancelled as well.
                oauth.cancel()
            }
            DeletionFailure.Unavailable,
            DeletionFailure.ConfirmationChanged,
            -> {
                this.failure = failure
                // Reloads the profile so the confirmation kind reflects the server's current
                // state.
                load()
            }
            is DeletionFailure.Rejected -> {
                passwordError = failure.fields[DeletionField.PASSWORD]?.let(FieldError::Server)
                codeError = failure.fields[DeletionField.EMAIL_CODE]?.let(FieldError::Server)
                // The general failure is dropped when field errors explain it and there are no
                // other messages. For example, a PASSWORD entry with empty other shows only the
                // inline error.
                this.failure = failure.takeUnless {
                    (passwordError != null || codeError != null) && it.other.isEmpty()
                }
                load()
            }
            else -> this.failure = failure
        }
    }

    private companion object {
        /**
         * Milliseconds per second, used to convert retry delays.
         */
        const val MILLIS = 1_000L
    }
}

/**
 * Maps the raw provider names and drops any that are not recognised.
 */
val MyProfile.reauthProviders: List<OAuthProviderId>
    get() = signIn.oauthProviders
        .map(OAuthProviderId::fromRaw)
        .filter { it !is OAuthProviderId.Unknown }

/**
 * Idle and SignedIn are never reauth and Reauthenticated always is; every other state is decided
 * by its purpose.
 */
fun OAuthFlowState.isReauth(): Boolean = when (this) {
    OAuthFlowState.Idle, is OAuthFlowState.SignedIn -> false
    is OAuthFlowState.Starting -> purpose == OAuthPurpose.Reauth
    is OAuthFlowState.Authorizing -> purpose == OAuthPurpose.Reauth
    is OAuthFlowState.Completing -> purpose == OAuthPurpose.Reauth
    is OAuthFlowState.Reauthenticated -> true
    is OAuthFlowState.Failed -> purpose == OAuthPurpose.Reauth
}

/**
 * Only the rate-limit and exhausted-attempts failures carry a retry delay.
 */
internal fun DeletionFailure.retryAfterSeconds(): Long? = when (this) {
    is DeletionFailure.RateLimited -> retryAfterSeconds
    is DeletionFailure.CodeAttemptsExhausted -> retryAfterSeconds
    else -> null
}
