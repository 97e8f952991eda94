/*
 * Drives CommentsRepository for post p1 against a fake CommentSource that serves one fixed thread
 * page and reply pages keyed by cursor. After each step it compares the flattened tree of roots
 * and replies. Comments and threads are built by decoding JSON with apiJson, so they pass through
 * the same serializers as API responses. Every vote call throws, since these tests never vote.
 * runCurrent runs the work that the repository launches on backgroundScope.
 */
package media.respawn.shared.comments

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import media.respawn.shared.api.PostVoteId
import media.respawn.shared.api.ReactionId
import media.respawn.shared.api.models.Comment
import media.respawn.shared.api.models.CommentContext
import media.respawn.shared.api.models.CommentParticipation
import media.respawn.shared.api.models.CommentReplyPage
import media.respawn.shared.api.models.CommentThread
import media.respawn.shared.api.models.CommentThreadPage
import media.respawn.shared.api.models.LatestComments
import media.respawn.shared.net.ApiError
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.ContractViolations
import media.respawn.shared.net.apiJson
import media.respawn.shared.participation.CommentVoteSource
import media.respawn.shared.participation.CommentVotes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CommentsRepositoryTest {
    /**
     * Reply pages are looked up by cursor with getValue, so a cursor the test did not list throws.
     */
    private class Thread(val threads: CommentThreadPage, val replies: Map<String?, CommentReplyPage>) : CommentSource {
        /**
         * Holds the cursors that replies was called with, in order.
         */
        val repliesAsked = mutableListOf<String?>()

        override suspend fun threads(target: CommentsTarget, sort: CommentSort, cursor: String?) =
            ApiResult.Success(threads)

        override suspend fun replies(id: String, cursor: String?): ApiResult<CommentReplyPage> {
            repliesAsked += cursor
            return ApiResult.Success(replies.getValue(cursor))
        }

        override suspend fun comment(id: String): ApiResult<CommentContext> = error("unused")
        override suspend fun latest(): ApiResult<LatestComments> = error("unused")
    }

    private object NoVotes : CommentVoteSource {
        override suspend fun vote(commentId: String, vote: PostVoteId.Known): ApiResult<CommentParticipation> = error("unused")
        override suspend fun removeVote(commentId: String): ApiResult<CommentParticipation> = error("unused")
        override suspend fun react(commentId: String, reaction: ReactionId.CommentPickable): ApiResult<CommentParticipation> = error("unused")
        override suspend fun removeReaction(commentId: String): ApiResult<CommentParticipation> = error("unused")
    }

    private fun TestScope.repository(source: CommentSource): CommentsRepository {
        // The CommentVotes is only there to build the repository. Its source throws if any vote
        // call is ever made.
        val votes = CommentVotes(NoVotes, ContractViolations { _, _, _, _ -> }, MutableStateFlow(true), backgroundScope)
        return CommentsRepository(CommentsTarget.Post("p1"), source, votes, backgroundScope)
    }

    /**
     * Flattens the state into root ids, each followed by "root>reply" entries. For example, r1
     * with reply a gives ["r1", "r1>a"].
     */
    private fun tree(state: CommentThreadState): List<String> =
        state.branches.flatMap { root -> listOf(root.id) + root.replies.map { "${root.id}>${it.id}" } }

    @Test
    fun bundledRepliesHangUnderTheirThreadAndMoreRepliesContinueFromItsCursor() = runTest {
        // r1 reports 3 replies but carries only a, with cursor more-r1. r2 has no replies and no
        // cursor.
        val source = Thread(
            CommentThreadPage(
                listOf(
                    thread("r1", repliesCount = 3, replies = listOf(comment("a", "r1")), cursor = "more-r1"),
                    thread("r2", repliesCount = 0, replies = emptyList(), cursor = null),
                ),
                nextCursor = null,
                total = 5,
            ),
            mapOf("more-r1" to CommentReplyPage(listOf(comment("a", "r1"), comment("b", "r1"), comment("c", "r1")), null)),
        )
        val comments = repository(source)
        comments.start()
        runCurrent()
        assertEquals(listOf("r1", "r1>a", "r2"), tree(comments.state.value))
        // The bundled cursor more-r1 is what makes more replies loadable.
        assertTrue(comments.state.value.branches[0].canLoadReplies)

        comments.loadReplies("r1")
        runCurrent()
        // Loading continues from the thread's bundled cursor, not from the start.
        assertEquals(listOf<String?>("more-r1"), source.repliesAsked)
        // The page repeats a, yet a appears once, and b and c follow it.
        assertEquals(listOf("r1", "r1>a", "r1>b", "r1>c", "r2"), tree(comments.state.value))
        // The reply page's cursor is null, so nothing more can be loaded.
        assertEquals(false, comments.state.value.branches[0].canLoadReplies)
    }

    @Test
    fun aSentReplyJoinsItsParentAndADeletedParentStaysAsAPlaceholder() = runTest {
        val source = Thread(
            CommentThreadPage(listOf(thread("r1", repliesCount = 0, replies = emptyList(), cursor = null)), null, 1),
            emptyMap(),
        )
        val comments = repository(source)
        comments.start()
        runCurrent()

        // x arrives as a new reply to r1, and r1 is then removed while x still hangs under it.
        comments.added(comment("x", "r1"))
        comments.removed("r1")
        runCurrent()
        val root = comments.state.value.branches.single()
        assertEquals(listOf("r1", "r1>x"), tree(comments.state.value))
        // The count of 1 comes from the added reply x, since r1 started at 0.
        assertEquals(1, root.comment.repliesCount)
        // r1 stays as a deleted placeholder with empty content, because a reply still hangs under
        // it.
        assertEquals("deleted", root.comment.state)
        assertEquals("", root.comment.content)

        comments.removed("x")
        runCurrent()
        // With x gone, r1 has no replies left but still remains as the single branch.
        assertEquals(0, comments.state.value.branches.single().replies.size)
    }

    /**
     * Builds the object fields without braces so that thread can append a replies field. A null
     * parentId becomes the JSON literal null through string interpolation.
     */
    private fun commentJson(id: String, parentId: String?, repliesCount: Int) =
        """"id":"$id","parentId":${parentId?.let { "\"$it\"" }},"state":"published",
           "author":{"id":"u1","username":"reader","name":null,"avatar":null,"path":"/u/reader","url":"https://app.example/u/reader"},
           "content":"Text $id","attachment":null,"createdAt":"2026-01-01T10:00:00Z","editedAt":null,
           "stats":{"score":0,"reactions":[]},"revision":1,"viewer":null,"repliesCount":$repliesCount"""

    private fun comment(id: String, parentId: String?): Comment =
        apiJson.decodeFromString(Comment.serializer(), "{${commentJson(id, parentId, 0)}}")

    /**
     * Embeds the encoded CommentReplyPage as the thread's replies field, giving the bundled
     * replies and their cursor.
     */
    private fun thread(id: String, repliesCount: Int, replies: List<Comment>, cursor: String?): CommentThread =
        apiJson.decodeFromString(
            CommentThread.serializer(),
            "{${commentJson(id, null, repliesCount)},\"replies\":" +
                apiJson.encodeToString(CommentReplyPage.serializer(), CommentReplyPage(replies, cursor)) + "}",
        )

    @Test
    fun anExpiredReplyCursorThatReloadsOnlyShownRepliesStillOffersMore() = runTest {
        // This is an HTTP 400 error with the CURSOR_EXPIRED code.
        val expired = ApiError(400, ApiErrorCode.CURSOR_EXPIRED, "CURSOR_EXPIRED", "m", emptyList(), null)
        val threads = CommentThreadPage(listOf(thread("r1", repliesCount = 2, replies = listOf(comment("a", "r1")), cursor = "more-r1")), null, 3)
        // Delegates to Thread but overrides replies: more-r1 fails as expired, null answers with a
        // and cursor c2, and any other cursor answers with b and no cursor.
        val source = object : CommentSource by Thread(threads, emptyMap()) {
            override suspend fun replies(id: String, cursor: String?): ApiResult<CommentReplyPage> = when (cursor) {
                "more-r1" -> ApiResult.Error(expired)
                null -> ApiResult.Success(CommentReplyPage(listOf(comment("a", "r1")), "c2"))
                else -> ApiResult.Success(CommentReplyPage(listOf(comment("b", "r1")), null))
            }
        }
        val comments = repository(source)
        comments.start()
        runCurrent()

        comments.loadReplies("r1")
        runCurrent()
        // After the expired cursor, reloading from the start returns only a, which is already
        // shown, yet a cursor c2 remains, so more replies are still offered.
        assertTrue(comments.state.value.branches[0].canLoadReplies)

        comments.loadReplies("r1")
        runCurrent()
        // The second call takes the other branch, so b joins, and a still appears once.
        assertEquals(listOf("r1", "r1>a", "r1>b"), tree(comments.state.value))
    }
}
