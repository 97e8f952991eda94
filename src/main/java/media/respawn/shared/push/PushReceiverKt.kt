@file:JvmName("PushReceiverKt")

package media.respawn.shared.push

import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult

/**
 * Whether this failure is transient and worth a retry: network, 5xx, and rate-limit.
 */
fun ApiResult.Failure.isTransient(): Boolean =
    when (this) {
        is ApiResult.NetworkFailure -> true
        is ApiResult.Error -> error.status >= HTTP_SERVER_ERROR || error.code == ApiErrorCode.RATE_LIMITED
        is ApiResult.ProtocolViolation -> status >= HTTP_SERVER_ERROR
    }

/** Lowest HTTP status counted as a server error. */
private const val HTTP_SERVER_ERROR = 500
