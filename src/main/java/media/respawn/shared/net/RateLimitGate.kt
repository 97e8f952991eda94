package media.respawn.shared.net

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Serializes rate-limit handling across concurrent requests. A rate-limited response starts a pause
 * for its `retry-after` duration; requests that arrive while it is active (including retries) wait
 * on the same pause instead of independently piling more traffic onto an already-limited API.
 */
class RateLimitGate(
    private val scope: CoroutineScope,
    private val attempts: Int = RATE_LIMIT_ATTEMPTS,
) {
    private val lock = Mutex()
    private var pause: Job? = null

    suspend fun <T> call(
        onPause: suspend () -> Unit = {},
        request: suspend () -> ApiResult<T>,
    ): ApiResult<T> {
        // Joins outside the lock, so callers waiting out a pause never block others from reading
        // or starting one.
        lock.withLock { pause }?.join()
        var result = request()
        var attempt = 1
        while (true) {
            val retryAfterSeconds = result.rateLimitedFor() ?: return result
            lock.withLock {
                // Only one pause runs at a time; a second rate-limited response while it is active
                // shares it rather than extending it.
                if (pause?.isActive != true) {
                    pause = scope.launch { delay(retryAfterSeconds.toDuration(DurationUnit.SECONDS)) }
                }
            }
            // With the default of 3, the request is sent at most three times. The last
            // rate-limited result is returned, but its pause still holds back later callers.
            if (attempt == attempts) return result
            attempt++
            onPause()
            lock.withLock { pause }?.join()
            result = request()
        }
    }

    /**
     * Null for success, for other error codes, and for a rate-limited error without
     * retryAfterSeconds, which then returns at once.
     */
    private fun ApiResult<*>.rateLimitedFor(): Long? {
        return (this as? ApiResult.Error)
            ?.error
            ?.takeIf { it.code == ApiErrorCode.RATE_LIMITED }
            ?.retryAfterSeconds
    }

    companion object {
        const val RATE_LIMIT_ATTEMPTS = 3
    }
}
