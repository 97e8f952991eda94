package media.respawn.shared.net

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Tracks the `cursor` of a cursor-paginated listing and maps outcomes: a null next cursor ends
 * iteration, and [ApiErrorCode.CURSOR_EXPIRED] is not a hard [PageLoad.Failed] -- it is
 * [PageLoad.RestartRequired].
 *
 * The single listing step is injected so tests run against a fake without a transport.
 *
 * Concurrency: `loadNext` is serialized by an internal [Mutex] and, once iteration completes,
 * returns [PageLoad.AlreadyComplete] WITHOUT invoking the step -- so a duplicate call after the
 * last page is never a duplicate request to the server.
 */
public class CursorPager<T>(
    private val fetch: suspend (cursor: String?) -> ApiResult<CursorPage<T>>,
) {
    private val mutex = Mutex()
    private var cursor: String? = null
    private var complete = false

    /**
     * Fetches the next page and returns whether iteration is complete.
     *
     * Returns [PageLoad.AlreadyComplete] without invoking the step once a prior call reached the
     * final page, so callers never pay a duplicate request for "is there more?".
     */
    public suspend fun loadNext(): PageLoad<T> =
        mutex.withLock {
            // Checked under the lock so that two callers racing past the last page cannot both
            // fetch.
            if (complete) return@withLock PageLoad.AlreadyComplete
            when (val result = fetch(cursor)) {
                is ApiResult.Success -> {
                    cursor = result.value.nextCursor
                    // Only a null next cursor ends iteration. An empty items list that still has a
                    // cursor does not.
                    complete = cursor == null
                    PageLoad.Loaded(result.value.items, complete)
                }
                // The cursor expired: restart from the beginning.
                is ApiResult.Error -> {
                    if (result.error.code == ApiErrorCode.CURSOR_EXPIRED) {
                        // Clearing the cursor makes the next call fetch the first page. complete
                        // stays false.
                        cursor = null
                        PageLoad.RestartRequired
                    } else {
                        // Other errors leave the cursor unchanged, so a retry requests the same
                        // page.
                        PageLoad.Failed(result)
                    }
                }
                is ApiResult.Failure -> PageLoad.Failed(result)
            }
        }
}
