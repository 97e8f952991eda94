package media.respawn.shared.net

import java.io.IOException

/**
 * Outcome of one API attempt: a [Success] with its value, or a [Failure]
 * that is an [Error], a [ProtocolViolation] or a [NetworkFailure].
 */
sealed interface ApiResult<out T> {
    /**
     * T is covariant and Failure extends ApiResult<Nothing>, so one failure value fits any
     * ApiResult<T>. Only Success carries a value, and a when over Success and Failure is
     * exhaustive.
     */
    data class Success<T>(val value: T) : ApiResult<T>

    /** Every failed attempt. */
    sealed interface Failure : ApiResult<Nothing>

    /** A failure described by a structured [ApiError]. */
    data class Error(val error: ApiError) : Failure

    /**
     * The response violated the declared contract. Members: the HTTP
     * [status], a [reason] and the raw [body], if any.
     */
    data class ProtocolViolation(
        val status: Int,
        val reason: String,
        // The raw body, for local inspection.
        val body: String?,
    ) : Failure {
        // A data class's generated toString would print this field to any caller
        // that interpolates the value, so the body is masked here.
        override fun toString(): String =
            "ProtocolViolation(status=$status, reason=$reason, body=${body?.let { "<${it.length} chars>" }})"
    }

    /** Transport-level failure, classified only by the concrete [cause]. */
    data class NetworkFailure(val cause: IOException) : Failure
}
