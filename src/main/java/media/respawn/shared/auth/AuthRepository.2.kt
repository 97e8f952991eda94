package media.respawn.shared.auth

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.util.reflect.typeInfo
import media.respawn.shared.api.models.AuthUser
import media.respawn.shared.api.models.ErrorIssue
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult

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
            setBody(body)
            bodyType = null
            return
        }
        setBody(body)
        bodyType = typeInfo<T>()
    }
}
