package media.respawn.shared.participation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import media.respawn.shared.api.CommentStateId
import media.respawn.shared.api.ReactionId
import media.respawn.shared.api.PostVoteId
import media.respawn.shared.api.reactionId
import media.respawn.shared.api.stateId
import media.respawn.shared.api.voteId
import media.respawn.shared.api.models.Comment
import media.respawn.shared.api.models.CommentStats
import media.respawn.shared.auth.PrivateAccountState
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.ContractViolations
import media.respawn.shared.notifications.SessionWork

/**
 * Reader-local comment votes and reactions for the signed-in account.
 *
 * @param source comment participation mutation operations.
 * @param violations records responses that break the comments contract.
 * @param signedIn the signed-in state from authentication.
 * @param scope owns this surface's pending work.
 */
class CommentVotes(
    private val source: CommentVoteSource,
    private val violations: ContractViolations,
    val signedIn: StateFlow<Boolean>,
    scope: CoroutineScope
) : PrivateAccountState {

    private val lock = Mutex()
    private val session = SessionWork(scope)
    private val tickets = MutableStateFlow(0L)

    /**
     * Cached comment results below this ticket are stale because the
     * viewer-specific votes and reactions were cleared.
     */
    private val mutableValidSince = MutableStateFlow(0L)

    private val comments =
        VoteTargets(
            kind = "comment",
            violations = violations,
            operationOf = { it.commentOperation() },
            lock = lock,
            session = session,
            ticket = ::ticket,
            send = { id, request -> send(id, request) }
        )

    /**
     * Cached comment results below this ticket are stale.
     */
    val validSince: StateFlow<Long> = mutableValidSince.asStateFlow()

    init {
        // Every later sign-in starts from empty vote state.
        scope.launch {
            // The flow's current value is skipped, so the sign-in state seen at construction
            // clears nothing. Only a later switch to true clears state.
            signedIn.drop(1).collect { current ->
                if (current) forgetAll()
            }
        }
    }

    /**
     * Hands out a ticket for a comment read, so [learn] can drop whichever
     * of any racing reads came back older.
     */
    fun ticket(): Long {
        // The compare-and-set loop retries until it wins, so concurrent callers each get a
        // distinct ticket. The first ticket is 1, which is not below the initial validSince of 0.
        while (true) {
            val current = tickets.value
            if (tickets.compareAndSet(current, current + 1)) return current + 1
        }
    }

    /**
     * Live vote stats and viewer record for one comment.
     */
    fun comment(id: String): StateFlow<PostVotes?> = comments.state(id)

    /**
     * Teaches each published comment of [loaded] the viewer's stored vote
     * and reaction, unless the read is older than [validSince].
     */
    fun learn(loaded: List<Comment>, ticket: Long) {
        // Only published comments are learned. If none are published, no work is launched.
        val published = loaded.filter { it.stateId == CommentStateId.Published }
        if (published.isEmpty()) return
        session.launch {
            lock.withLock {
                // A read whose ticket is older than the last clear is dropped whole. For example,
                // a read with ticket 5 is ignored once forgetAll has set validSince to 6. This
                // check runs under the same lock as forgetAll, so a clear cannot land halfway
                // through applying a read.
                if (ticket < mutableValidSince.value) return@launch
                for (comment in published) {
                    val viewer = comment.viewer
                    comments.learn(
                        id = comment.id,
                        snapshot = snapshotOf(
                            comment.stats,
                            viewer?.let { PostChoice(it.voteId, it.reactionId) }
                        ),
                        ticket = ticket,
                        copy = false
                    )
                }
            }
        }
    }

    /**
     * Sets the reader's vote on [commentId] to [vote].
     */
    fun vote(commentId: String, vote: PostVoteId.Known?) {
        comments.choose(commentId) { it.copy(vote = vote) }
    }

    /**
     * Sets the reader's reaction on [commentId] to [reaction].
     */
    fun react(commentId: String, reaction: ReactionId.CommentPickable?) {
        comments.choose(commentId) { it.copy(reaction = reaction) }
    }

    /** Clears a comment's failure notice. */
    fun dismissFailure(commentId: String) {
        comments.dismissFailure(commentId)
    }

    /** Clears all comment vote state. */
    override suspend fun clear() = forgetAll()

    /** Clears all comment vote state and invalidates reads started before. */
    internal suspend fun forgetAll() {
        lock.withLock {
            // Pending session work is ended under the lock before state is wiped.
            session.end()
            // This takes a fresh ticket, so every ticket issued before the clear falls below
            // validSince, and every ticket issued after it does not.
            mutableValidSince.value = ticket()
            comments.forgetAll()
        }
    }

    private suspend fun send(id: String, request: VoteRequest): ApiResult<VoteSnapshot> = when (request) {
        is VoteRequest.Vote -> source.vote(id, request.vote)
        VoteRequest.RemoveVote -> source.removeVote(id)
        is VoteRequest.React -> source.react(id, request.reaction.commentPickable())
        VoteRequest.RemoveReaction -> source.removeReaction(id)
    }.let { result ->
        when (result) {
            is ApiResult.Failure -> result
            is ApiResult.Success -> {
                val participation = result.value
                // A success for a different comment is recorded as a contract violation with code
                // 200, because the HTTP exchange itself succeeded.
                if (participation.commentId != id) {
                    return@let violations.violation(
                        operation = request.commentOperation(),
                        status = HTTP_OK,
                        reason = "CommentParticipation.commentId is ${participation.commentId} for comment $id"
                    )
                }
                ApiResult.Success(
                    snapshotOf(
                        participation.stats,
                        PostChoice(
                            vote = participation.viewer.voteId,
                            reaction = participation.viewer.reactionId
                        )
                    )
                )
            }
        }
    }

    private fun ReactionId.Known.commentPickable(): ReactionId.CommentPickable {
        // A reaction that cannot be put on a comment throws IllegalStateException.
        return checkNotNull(this as? ReactionId.CommentPickable) {
            "A reader never chooses a reaction they cannot put on a comment: $this"
        }
    }

    private fun snapshotOf(stats: CommentStats, choice: PostChoice?): VoteSnapshot = VoteSnapshot(
        score = stats.score,
        reactions = stats.reactions.associate { it.reactionId to it.count },
        choice = choice
    )

    private companion object {
        const val HTTP_OK = 200
    }
}
