package media.respawn.shared.account

import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import media.respawn.shared.api.models.DeleteAccountRequest
import media.respawn.shared.api.models.ErrorIssue
import media.respawn.shared.auth.AuthRepository
import media.respawn.shared.auth.SessionCleanupException
import media.respawn.shared.net.ApiClient
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult

/**
 * The live account-deletion service: the two POST requests of the deletion
 * flow, sitting on the one [ApiClient].
 *
 * A response that gives no clear answer (an interruption, an implausible
 * response or a 5xx) never renders "the account is deleted". If the attempt
 * following such an unclear one ends in a 401, the account is taken as
 * deleted and this is reported, not treated as an error.
 */
class AccountDeletion(
    private val client: ApiClient,
    private val sessions: AuthRepository,
    private val report: (message: String, cause: Throwable?) -> Unit,
) : AccountDeletionService {

    /**
     * Whether the last deletion attempt gave no clear answer; the server
     * may already have deleted the account then.
     */
    private var lastAttemptUnclear = false

    /**
     * With proof = null, INVALID_CREDENTIALS and TOKEN_INVALID fall through to the generic server
     * failure in failureOf, while CONFLICT maps to ConfirmationChanged.
     */
    override suspend fun requestCode(): DeletionCodeOutcome =
        when (val result = client.execute({ method = HttpMethod.Post; url("me/deletion/code") }) { }) {
            is ApiResult.Success -> DeletionCodeOutcome.Sent
            is ApiResult.Failure -> DeletionCodeOutcome.Failed(failureOf(result, "deletion code", proof = null))
        }

    override suspend fun delete(proof: DeletionProof): AccountDeletionOutcome {
        val request = when (proof) {
            is DeletionProof.Password -> DeleteAccountRequest(password = proof.password)
            is DeletionProof.Reauth -> DeleteAccountRequest(reauthToken = proof.token.value)
            is DeletionProof.ReauthWithCode -> DeleteAccountRequest(reauthToken = proof.token.value, emailCode = proof.code)
        }
        // A failed clean-up of this device never becomes a failed deletion
        // here: the account itself is gone by then.
        val result = try {
            // Only a SessionCleanupException is caught here; the request result itself is returned
            // through deleteAccount.
            sessions.deleteAccount {
                client.execute({
                    method = HttpMethod.Post
                    url("me/deletion")
                    contentType(ContentType.Application.Json)
                    setBody(request)
                }) { }
            }
        } catch (cleanup: SessionCleanupException) {
            // This early return skips the update of lastAttemptUnclear, so the flag keeps its
            // earlier value.
            report("account deletion: the clean-up of this device failed", cleanup)
            return AccountDeletionOutcome.Deleted(cleanupFailed = true)
        }
        // Read the flag before overwriting it: the 401 rule below must judge the attempt before
        // this one, not this one.
        val retryOfUnclearAttempt = lastAttemptUnclear
        // A 503 or a network failure sets the flag; a 400 or 401 clears it.
        lastAttemptUnclear = leavesTheDeletionUnclear(result)
        return when (result) {
            is ApiResult.Success -> AccountDeletionOutcome.Deleted(cleanupFailed = false)
            is ApiResult.Failure ->
                if (retryOfUnclearAttempt && result is ApiResult.Error && result.error.code == ApiErrorCode.UNAUTHORIZED) {
                    // The earlier attempt may already have deleted the account.
                    report("account deletion: 401 after an attempt with no clear answer, taken as deleted", null)
                    // The flag was just cleared, since a 401 is a sure answer, so a further 401
                    // reports a failure.
                    AccountDeletionOutcome.Deleted(cleanupFailed = false)
                } else {
                    AccountDeletionOutcome.Failed(failureOf(result, "deletion", proof))
                }
        }
    }

    /**
     * Whether a result renders the deletion undecidable. An interruption,
     * an implausible response or a 5xx do: the server may already have
     * deleted the account. Everything else is a sure answer.
     */
    private fun leavesTheDeletionUnclear(result: ApiResult<*>): Boolean = when (result) {
        is ApiResult.Success -> false
        is ApiResult.NetworkFailure -> true
        is ApiResult.ProtocolViolation -> true
        is ApiResult.Error -> result.error.status >= SERVER_ERROR
    }

    /** Routes one failed attempt into the dialog's shared outcome. */
    private fun failureOf(failure: ApiResult.Failure, operation: String, proof: DeletionProof?): DeletionFailure = when (failure) {
        is ApiResult.NetworkFailure -> {
            report("$operation: network failure", failure.cause)
            DeletionFailure.Network
        }
        is ApiResult.Error -> {
            val error = failure.error
            when (error.code) {
                // The guards make the order matter: INVALID_CREDENTIALS with a Reauth proof
                // and TOKEN_INVALID without a proof both reach the else branch.
                ApiErrorCode.INVALID_CREDENTIALS if proof is DeletionProof.Password -> DeletionFailure.WrongPassword
                ApiErrorCode.INVALID_CREDENTIALS if proof is DeletionProof.ReauthWithCode -> DeletionFailure.WrongCode
                ApiErrorCode.TOKEN_INVALID if proof != null -> DeletionFailure.ReauthExpired
                ApiErrorCode.FORBIDDEN -> DeletionFailure.Unavailable
                ApiErrorCode.CONFLICT -> DeletionFailure.ConfirmationChanged
                ApiErrorCode.RATE_LIMITED -> DeletionFailure.RateLimited(error.retryAfterSeconds)
                ApiErrorCode.CODE_ATTEMPTS_EXHAUSTED -> DeletionFailure.CodeAttemptsExhausted(error.retryAfterSeconds)
                ApiErrorCode.VALIDATION_FAILED -> rejected(error.issues)
                ApiErrorCode.UNAUTHORIZED -> DeletionFailure.SessionEnded
                ApiErrorCode.BANNED -> DeletionFailure.Banned
                else -> {
                    report("$operation: ${error.status} ${error.rawCode}", null)
                    DeletionFailure.Server(error.status, error.rawCode)
                }
            }
        }
        is ApiResult.ProtocolViolation -> {
            report("$operation: protocol violation, status ${failure.status}: ${failure.reason}", null)
            DeletionFailure.Protocol(failure.status, failure.reason)
        }
    }

    private companion object {
        /** The lowest status of a 5xx response. */
        const val SERVER_ERROR = 500
    }

    /**
     * Split the server-named rules into the fields the dialog offers and
     * the left-over issues; the first rule of a field wins.
     */
    private fun rejected(issues: List<ErrorIssue>): DeletionFailure.Rejected {
        val byField = mutableMapOf<DeletionField, String>()
        val unbound = mutableListOf<ErrorIssue>()
        for (issue in issues) {
            // Paths are compared exactly; an issue whose path matches no DeletionField goes to
            // unbound.
            val field = DeletionField.entries.firstOrNull { it.path == issue.path }
            if (field == null) {
                unbound += issue
            } else {
                // getOrPut keeps the first message for a field; later ones for it are dropped, not
                // moved to unbound.
                byField.getOrPut(field) { issue.message }
            }
        }
        // An empty issue list gives an empty map and an empty list.
        return DeletionFailure.Rejected(byField, unbound)
    }
}
