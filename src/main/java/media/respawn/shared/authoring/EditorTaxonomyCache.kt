package media.respawn.shared.authoring

import kotlin.time.ComparableTimeMark
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.TimeSource
import kotlin.time.toDuration

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import media.respawn.shared.api.models.EditorTaxonomy
import media.respawn.shared.net.ApiResult

/**
 * TTL cache of [EditorMetaApi.taxonomy].
 *
 * **Only successes are memoized.** Any error is returned as-is and never cached, so the next
 * [get] call immediately makes a fresh attempt. Calls are serialized by a single [lock].
 *
 * [timeSource] is injectable so tests can drive the clock instead of [TimeSource.Monotonic].
 */
public class EditorTaxonomyCache(
    private val api: EditorMetaApi,
    private val ttl: Duration = DEFAULT_TTL,
    private val timeSource: TimeSource.WithComparableMarks = TimeSource.Monotonic,
) {

    private val lock = Mutex()
    private var kept: Kept? = null

    /** The taxonomy, re-fetching only when enough monotonic time has passed or nothing is held. */
    @Suppress("ReturnCount")
    public suspend fun get(): ApiResult<EditorTaxonomy> = lock.withLock {
        val held = kept
        // Strictly less than: with the default TTL, an entry exactly 30 minutes old counts as
        // expired.
        if (held != null && held.since.elapsedNow() < ttl) return ApiResult.Success(held.value)
        // Cleared before fetching, so a failed refresh leaves nothing held and the next call
        // retries instead of serving the expired value.
        kept = null
        // The mark is taken after the response arrives, so the TTL counts from then, not from the
        // request.
        api.taxonomy().also { result -> if (result is ApiResult.Success) kept = Kept(result.value, timeSource.markNow()) }
    }

    private class Kept(val value: EditorTaxonomy, val since: ComparableTimeMark)

    public companion object {
        public val DEFAULT_TTL: Duration = 30.toDuration(DurationUnit.MINUTES)
    }
}
