/*
 * Checks how Participation handles votes and reactions on tests. A choice shows at once with an
 * adjusted score and rolls back when the save fails. A change made during a save waits and goes
 * out one request at a time, and forgetAll stops a late answer from restoring state. The Tests
 * source takes its answers from a queue of CompletableDeferreds that the test completes by hand,
 * with runCurrent between steps. Every request is logged as text, so a test can assert the order
 * of calls.
 */
package media.respawn.shared.participation

import java.io.IOException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import media.respawn.shared.api.PostVoteId
import media.respawn.shared.api.ReactionId
import media.respawn.shared.api.models.PollParticipation
import media.respawn.shared.api.models.PostParticipation
import media.respawn.shared.api.models.TestCardViewer
import media.respawn.shared.api.models.TestParticipation
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.ContractViolations
import media.respawn.shared.notifications.SessionWork
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ParticipationTest {
    /** Test votes and reactions wait on [answers], one per request, in order. */
    private class Tests : ParticipationSource {
        val asked = mutableListOf<String>()
        val answers = ArrayDeque<CompletableDeferred<ApiResult<TestParticipation>>>()

        /**
         * Logs the request before waiting. removeFirst throws if no answer was queued, so an
         * unexpected request fails the test.
         */
        private suspend fun next(request: String): ApiResult<TestParticipation> {
            asked += request
            return answers.removeFirst().await()
        }

        override suspend fun voteTest(testId: String, vote: PostVoteId.Known) = next("vote ${vote.raw}")
        override suspend fun removeTestVote(testId: String) = next("remove vote")
        override suspend fun reactTest(testId: String, reaction: ReactionId.Pickable) = next("react ${reaction.raw}")
        override suspend fun removeTestReaction(testId: String) = next("remove reaction")
        override suspend fun vote(postId: String, vote: PostVoteId.Known): ApiResult<PostParticipation> = error("unused")
        override suspend fun removeVote(postId: String): ApiResult<PostParticipation> = error("unused")
        override suspend fun react(postId: String, reaction: ReactionId.Pickable): ApiResult<PostParticipation> = error("unused")
        override suspend fun removeReaction(postId: String): ApiResult<PostParticipation> = error("unused")
        override suspend fun votePoll(pollId: String, optionIds: List<String>): ApiResult<PollParticipation> = error("unused")
        override suspend fun removePollVote(pollId: String): ApiResult<PollParticipation> = error("unused")
    }

    /**
     * Seeds test t1 with score 3, no reactions and no choice under a fresh ticket; runCurrent lets
     * that snapshot apply before the test acts.
     */
    private fun TestScope.participation(source: Tests): Participation {
        val participation = Participation(
            source,
            ContractViolations { _, _, _, _ -> },
            MutableStateFlow(true),
            backgroundScope,
        )
        participation.learnTests(
            listOf(TestPart("t1", VoteSnapshot(score = 3, reactions = emptyMap(), choice = PostChoice.None))),
            participation.ticket(),
        )
        runCurrent()
        return participation
    }

    @Test
    fun aVoteShowsAtOnceAndRollsBackWhenTheSaveFails() = runTest {
        val source = Tests()
        // The only answer is queued before the vote, so the vote's request takes it.
        val answer = CompletableDeferred<ApiResult<TestParticipation>>().also(source.answers::add)
        val participation = participation(source)

        participation.voteTest("t1", PostVoteId.Up)
        runCurrent()
        val saving = participation.test("t1").value!!
        // An up vote on score 3 shows 4, along with the choice and the saving flag, before any
        // answer arrives.
        assertEquals(4, saving.score)
        assertEquals(PostVoteId.Up, saving.choice?.vote)
        assertTrue(saving.saving)

        // A network failure restores the seeded state: score 3, no vote, no longer saving, and a
        // failure to show.
        answer.complete(ApiResult.NetworkFailure(IOException("offline")))
        runCurrent()
        val failed = participation.test("t1").value!!
        assertEquals(3, failed.score)
        assertNull(failed.choice?.vote)
        assertFalse(failed.saving)
        assertNotNull(failed.failure)
    }

    @Test
    fun aChangeMadeDuringASaveIsSentAfterItOneRequestAtATime() = runTest {
        val source = Tests()
        val first = CompletableDeferred<ApiResult<TestParticipation>>().also(source.answers::add)
        val second = CompletableDeferred<ApiResult<TestParticipation>>().also(source.answers::add)
        val participation = participation(source)

        // Both calls come before any answer, yet only the vote is sent; the reaction waits behind
        // it.
        participation.voteTest("t1", PostVoteId.Up)
        participation.reactTest("t1", ReactionId.Fire)
        runCurrent()
        assertEquals(listOf("vote up"), source.asked)

        // Once the vote's answer lands, the reaction goes out as the second request.
        first.complete(ApiResult.Success(TestParticipation("t1", 4, emptyList(), TestCardViewer("up", null))))
        runCurrent()
        assertEquals(listOf("vote up", "react FIRE"), source.asked)

        second.complete(ApiResult.Success(TestParticipation("t1", 4, emptyList(), TestCardViewer("up", "FIRE"))))
        runCurrent()
        val saved = participation.test("t1").value!!
        // The saved choice holds both the up vote and the fire reaction, and saving is cleared.
        assertEquals(PostChoice(PostVoteId.Up, ReactionId.Fire), saved.choice)
        assertFalse(saved.saving)
    }

    @Test
    fun anAnswerThatLandsAfterForgetAllDoesNotBringTheOldStateBack() = runTest {
        val answer = CompletableDeferred<ApiResult<VoteSnapshot>>()
        // Builds VoteTargets directly, with a Mutex, SessionWork on backgroundScope and an
        // operation that waits on the single answer.
        val targets = VoteTargets(
            "test", ContractViolations { _, _, _, _ -> }, VoteRequest::testOperation, Mutex(), SessionWork(backgroundScope), { 1L },
        ) { _, _ -> answer.await() }
        // Seeds t1 at score 3 with no choice and then picks an up vote; runCurrent starts the
        // save, which waits on answer.
        targets.learn("t1", VoteSnapshot(3, emptyMap(), PostChoice.None), ticket = 1, copy = false)
        targets.choose("t1") { it.copy(vote = PostVoteId.Up) }
        runCurrent()

        // forgetAll runs before the answer lands, and the late success with score 4 must still
        // leave t1 unknown, so its state is null.
        targets.forgetAll()
        answer.complete(ApiResult.Success(VoteSnapshot(4, emptyMap(), PostChoice(PostVoteId.Up, null))))
        runCurrent()
        assertNull(targets.state("t1").value)
    }
}
