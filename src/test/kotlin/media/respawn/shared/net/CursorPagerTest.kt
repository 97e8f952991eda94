/*
 * Checks CursorPager against a scripted queue of replies, recording the cursor of every request so
 * the tests can prove which requests were made. removeFirst throws on an empty queue, so a request
 * beyond the scripted replies fails the test.
 */
package media.respawn.shared.net

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class CursorPagerTest {
    private val asked = mutableListOf<String?>()

    private fun pager(vararg replies: ApiResult<CursorPage<String>>): CursorPager<String> {
        val queue = ArrayDeque(replies.toList())
        return CursorPager { cursor -> asked += cursor; queue.removeFirst() }
    }

    @Test
    fun nullNextCursorEndsWithoutAnotherRequest() = runBlocking {
        val pager = pager(ApiResult.Success(CursorPage(listOf("a"), "c1")), ApiResult.Success(CursorPage(listOf("b"), null)))
        // A non-null next cursor reports that more pages follow and a null one marks the end; the
        // third call then answers AlreadyComplete without asking again.
        assertEquals(PageLoad.Loaded(listOf("a"), false), pager.loadNext())
        assertEquals(PageLoad.Loaded(listOf("b"), true), pager.loadNext())
        assertEquals(PageLoad.AlreadyComplete, pager.loadNext())
        assertEquals(listOf(null, "c1"), asked)
    }

    @Test
    fun expiredCursorRestartsFromTheFirstPage() = runBlocking {
        val expired = ApiError(400, ApiErrorCode.CURSOR_EXPIRED, "CURSOR_EXPIRED", "m", emptyList(), null)
        val pager = pager(
            ApiResult.Success(CursorPage(listOf("a"), "c1")),
            ApiResult.Error(expired),
            ApiResult.Success(CursorPage(listOf("a"), null)),
        )
        pager.loadNext()
        // A CURSOR_EXPIRED error yields RestartRequired, and the call after it starts again from a
        // null cursor, as the recorded cursors show.
        assertEquals(PageLoad.RestartRequired, pager.loadNext())
        pager.loadNext()
        assertEquals(listOf(null, "c1", null), asked)
    }
}
