/*
 * Checks how LatestCommentsRepository's state moves from Failed, through Loading, to Loaded across
 * refreshes. The fake source pops its answers from a queue in call order. Each answer is a
 * CompletableDeferred, so the test can look at the state while a request is still open.
 */
package media.respawn.shared.comments

import java.io.IOException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import media.respawn.shared.api.models.CommentContext
import media.respawn.shared.api.models.CommentReplyPage
import media.respawn.shared.api.models.CommentThreadPage
import media.respawn.shared.api.models.LatestComments
import media.respawn.shared.net.ApiResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LatestCommentsRepositoryTest {
    private class Latest : CommentSource {
        /**
         * removeFirst throws once the queue is empty, so any call to latest beyond the three
         * queued answers fails.
         */
        val answers = ArrayDeque<CompletableDeferred<ApiResult<LatestComments>>>()
        override suspend fun latest() = answers.removeFirst().await()
        override suspend fun threads(target: CommentsTarget, sort: CommentSort, cursor: String?): ApiResult<CommentThreadPage> = error("unused")
        override suspend fun replies(id: String, cursor: String?): ApiResult<CommentReplyPage> = error("unused")
        override suspend fun comment(id: String): ApiResult<CommentContext> = error("unused")
    }

    @Test
    fun aFailedStripShowsLoadingOnRefreshWhileALoadedOneStaysShown() = runTest {
        val source = Latest()
        val answers = List(3) { CompletableDeferred<ApiResult<LatestComments>>() }
        source.answers.addAll(answers)
        val latest = LatestCommentsRepository(source, backgroundScope)

        latest.start()
        answers[0].complete(ApiResult.NetworkFailure(IOException("offline")))
        runCurrent()
        assertTrue(latest.state.value is LatestCommentsLoad.Failed)

        latest.refresh()
        // Coming from Failed, refresh shows Loading at once, before runCurrent.
        assertEquals(LatestCommentsLoad.Loading, latest.state.value)
        answers[1].complete(ApiResult.Success(LatestComments(emptyList())))
        runCurrent()
        assertEquals(LatestCommentsLoad.Loaded(emptyList()), latest.state.value)

        latest.refresh()
        // Coming from Loaded, a refresh whose answer is still open keeps the loaded list shown.
        runCurrent()
        assertEquals(LatestCommentsLoad.Loaded(emptyList()), latest.state.value)
        answers[2].complete(ApiResult.NetworkFailure(IOException("offline")))
        runCurrent()
        // A failed refresh after a loaded one still ends in Failed.
        assertTrue(latest.state.value is LatestCommentsLoad.Failed)
    }
}
