/*
 * Keeps the signed-in reader's votes, reactions and poll choices layered over public article data,
 * and exposes one StateFlow per post, test and poll. Responses are fed in along with a ticket
 * taken before their request was sent, and a ticket older than validSince is dropped, so answers
 * to requests sent before the last forgetAll never land. Posts and tests go through two
 * VoteTargets that share this lock and session, while polls keep PollEntry records and their own
 * save loop here. forgetAll ends the session, raises validSince and resets all three kinds of
 * state.
 */
package media.respawn.shared.participation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import media.respawn.shared.api.ContractOperation
import media.respawn.shared.api.PostVoteId
import media.respawn.shared.api.ReactionId
import media.respawn.shared.api.models.Article
import media.respawn.shared.api.models.PollParticipation
import media.respawn.shared.api.reactionId
import media.respawn.shared.api.voteId
import media.respawn.shared.auth.PrivateAccountState
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.ContractViolations
import media.respawn.shared.notifications.SessionWork

/**
 * Signed-in reader participation applied over public article responses.
 */
class Participation internal constructor(
    private val source: ParticipationSource,
    private val violations: ContractViolations,
    signedIn: StateFlow<Boolean>,
    private val scope: CoroutineScope,
) : PrivateAccountState {
    /**
     * One mutex shared with both VoteTargets, so learning, choosing, saving and forgetting never
     * interleave across posts, tests and polls.
     */
    private val lock = Mutex()
    private val session = SessionWork(scope)
    /**
     * Counter behind ticket(); starting at 0 makes the first ticket 1.
     */
    private val tickets = MutableStateFlow(0L)
    /**
     * Lowest ticket still admitted; at 0 every ticket passes until the first forgetAll raises it.
     */
    private val mutableValidSince = MutableStateFlow(0L)

    val signedIn: StateFlow<Boolean> = signedIn

    val validSince: StateFlow<Long> = mutableValidSince.asStateFlow()

    private val posts = VoteTargets(
        kind = "post",
        violations = violations,
        operationOf = VoteRequest::postOperation,
        lock = lock,
        session = session,
        ticket = ::ticket,
    ) { id, request -> sendPost(id, request) }

    private val tests = VoteTargets(
        kind = "test",
        violations = violations,
        operationOf = VoteRequest::testOperation,
        lock = lock,
        session = session,
        ticket = ::ticket,
    ) { id, request -> sendTest(id, request) }

    /**
     * confirmed is the last server-known poll with the viewer's choice, chosen is what the reader
     * wants now, saving marks a running save loop, and ticket is the ticket of the response that
     * set confirmed.
     */
    private class PollEntry {
        var confirmed: PollSnapshot? = null
        var chosen: Set<String>? = null
        var saving = false
        var failure: ApiResult.Failure? = null
        var ticket = NO_TICKET
        val state = MutableStateFlow<PollVotes?>(null)

        /**
         * While confirmed is null the state stays null, even if chosen or failure are set.
         */
        fun publish() {
            val snapshot = confirmed
            state.value = if (snapshot == null) {
                null
            } else {
                pollVotesOf(snapshot, chosen, saving, failure)
            }
        }

        /**
         * Resets the entry in place instead of removing it, so collectors of its state keep their
         * flow and see null.
         */
        fun forget() {
            confirmed = null
            ticket = NO_TICKET
            chosen = null
            saving = false
            failure = null
            publish()
        }
    }

    /**
     * Entries are added on first use and never removed, so a flow returned by poll() stays live
     * across forgetAll.
     */
    private val polls = MutableStateFlow<Map<String, PollEntry>>(emptyMap())

    init {
        scope.launch {
            // drop(1) skips the value a StateFlow replays on collection, so only a later change to
            // true wipes state and a new sign-in starts empty.
            signedIn.drop(1).collect { if (it) forgetAll() }
        }
    }

    /**
     * Each call returns a strictly larger number, for example 1, 2, 3, letting answers be ordered
     * against each other and against forgetAll.
     */
    fun ticket(): Long =
        tickets.updateAndGet { it + 1 }

    fun post(postId: String): StateFlow<PostVotes?> =
        posts.state(postId)

    fun test(testId: String): StateFlow<PostVotes?> =
        tests.state(testId)

    /**
     * The value stays null until learn supplies a poll for this id.
     */
    fun poll(pollId: String): StateFlow<PollVotes?> =
        pollEntry(pollId).state.asStateFlow()

    /**
     * With copy true the article's viewer data is ignored, so the snapshot carries no choice, and
     * a poll that is already confirmed is left unchanged.
     */
    fun learn(
        article: Article,
        ticket: Long,
        copy: Boolean,
    ) {
        val articlePoll = article.poll
        // The entry is created before the session block launches, so poll() callers and the block
        // see the same record.
        val entry = articlePoll?.let { pollEntry(it.id) }
        inSession {
            lock.withLock {
                // For example, validSince 5 and ticket 4 means the request was sent before the
                // last forgetAll, so all its data is dropped.
                if (ticket < mutableValidSince.value) return@withLock
                val participation = if (copy) {
                    null
                } else {
                    article.viewer
                }
                val choice = participation?.let {
                    PostChoice(it.voteId, it.reactionId)
                }
                val snapshot = VoteSnapshot(
                    score = article.stats.score,
                    reactions = countsOf(article.stats.reactions),
                    choice = choice,
                )
                posts.learn(article.id, snapshot, ticket, copy)
                // The poll is skipped while a save runs, since savePoll owns the entry then, or
                // when the entry already holds data from this or a newer ticket, e.g. entry ticket
                // 7 rejects tickets 7 and 6.
                if (articlePoll == null || entry == null ||
                    entry.saving || entry.ticket >= ticket
                ) {
                    return@withLock
                }
                if (copy && entry.confirmed != null) return@withLock
                // A missing viewer leaves chosen null, and tapPollOption ignores taps until a
                // choice is known.
                val chosen = participation?.pollOptionIds?.toSet()
                entry.confirmed = PollSnapshot(articlePoll, chosen)
                entry.chosen = chosen
                entry.ticket = ticket
                entry.publish()
            }
        }
    }

    /** Same admission as [learn], one request's test answers at a time, in one turn. */
    fun learnTests(parts: List<TestPart>, ticket: Long) {
        // An empty list returns before any session work is launched.
        if (parts.isEmpty()) return
        inSession {
            lock.withLock {
                if (ticket < mutableValidSince.value) return@withLock
                parts.forEach { tests.learn(it.testId, it.snapshot, ticket, copy = false) }
            }
        }
    }

    /** Takes one request's ticket before it is sent and feeds its test answers in. */
    suspend fun <T> loadingTests(
        load: suspend () -> ApiResult<T>,
        parts: (T) -> List<TestPart>,
    ): ApiResult<T> {
        // The ticket is taken before loading, so a forgetAll while the request is out marks its
        // answer stale.
        val ticket = ticket()
        val result = load()
        // A failure is returned untouched and feeds nothing in.
        if (result is ApiResult.Success) learnTests(parts(result.value), ticket)
        return result
    }

    fun vote(postId: String, vote: PostVoteId.Known?) {
        posts.choose(postId) { it.copy(vote = vote) }
    }

    fun react(postId: String, reaction: ReactionId.Pickable?) {
        posts.choose(postId) { it.copy(reaction = reaction) }
    }

    fun tapPollOption(pollId: String, optionId: String) {
        val entry = pollEntry(pollId)
        inSession {
            val shouldSave = lock.withLock {
                // Taps are ignored until learn has supplied both the poll and the viewer's choice.
                val confirmed = entry.confirmed ?: return@withLock false
                val chosen = entry.chosen ?: return@withLock false
                if (confirmed.poll.closed) return@withLock false
                if (confirmed.poll.options.none { it.id == optionId }) return@withLock false
                // A chosen option is removed; otherwise multiple choice adds it and single choice
                // replaces the set, e.g. {a} tapped with b gives {a, b} or {b}.
                entry.chosen = when {
                    optionId in chosen -> chosen - optionId
                    confirmed.poll.multipleChoice -> chosen + optionId
                    else -> setOf(optionId)
                }
                entry.failure = null
                val wasSaving = entry.saving
                entry.saving = true
                entry.publish()
                // Only the tap that starts saving launches savePoll; later taps just change
                // chosen, and the running loop sends that on its next pass.
                !wasSaving
            }
            if (shouldSave) savePoll(pollId, entry)
        }
    }

    fun voteTest(testId: String, vote: PostVoteId.Known?) {
        tests.choose(testId) { it.copy(vote = vote) }
    }

    fun reactTest(testId: String, reaction: ReactionId.Pickable?) {
        tests.choose(testId) { it.copy(reaction = reaction) }
    }

    fun dismissPostFailure(postId: String) {
        posts.dismissFailure(postId)
    }

    fun dismissTestFailure(testId: String) {
        tests.dismissFailure(testId)
    }

    fun dismissPollFailure(pollId: String) {
        val entry = pollEntry(pollId)
        inSession {
            lock.withLock {
                entry.failure = null
                entry.publish()
            }
        }
    }

    override suspend fun clear() = forgetAll()

    internal suspend fun forgetAll() {
        // Wiping under the lock means no learn or save step is left half applied.
        lock.withLock {
            session.end()
            // A fresh ticket as validSince makes every earlier ticket stale, including those of
            // requests still in flight.
            mutableValidSince.value = ticket()
            posts.forgetAll()
            tests.forgetAll()
            polls.value.values.forEach { it.forget() }
        }
    }

    /**
     * Picks the source call for the request, returns a failure unchanged, and reports a contract
     * violation with status 200 when a successful reply names another post.
     */
    private suspend fun sendPost(
        postId: String,
        request: VoteRequest,
    ): ApiResult<VoteSnapshot> {
        val reply = when (request) {
            is VoteRequest.Vote -> source.vote(postId, request.vote)
            VoteRequest.RemoveVote -> source.removeVote(postId)
            is VoteRequest.React -> source.react(postId, request.reaction.pickable())
            VoteRequest.RemoveReaction -> source.removeReaction(postId)
        }.let { result ->
            when (result) {
                is ApiResult.Failure -> return result
                is ApiResult.Success -> result
            }
        }
        val participation = reply.value
        if (participation.postId != postId) {
            return violations.violation(
                operation = request.postOperation(),
                status = HTTP_OK,
                reason = "PostParticipation.postId is ${participation.postId} for post $postId",
            )
        }
        return ApiResult.Success(
            VoteSnapshot(
                score = participation.score,
                reactions = countsOf(participation.reactions),
                choice = PostChoice(participation.viewer.voteId, participation.viewer.reactionId),
            ),
        )
    }

    /**
     * Same flow as sendPost, against the test endpoints and checking the reply's testId.
     */
    private suspend fun sendTest(
        testId: String,
        request: VoteRequest,
    ): ApiResult<VoteSnapshot> {
        val reply = when (request) {
            is VoteRequest.Vote -> source.voteTest(testId, request.vote)
            VoteRequest.RemoveVote -> source.removeTestVote(testId)
            is VoteRequest.React -> source.reactTest(testId, request.reaction.pickable())
            VoteRequest.RemoveReaction -> source.removeTestReaction(testId)
        }.let { result ->
            when (result) {
                is ApiResult.Failure -> return result
                is ApiResult.Success -> result
            }
        }
        val participation = reply.value
        if (participation.testId != testId) {
            return violations.violation(
                operation = request.testOperation(),
                status = HTTP_OK,
                reason = "TestParticipation.testId is ${participation.testId} for test $testId",
            )
        }
        return ApiResult.Success(
            VoteSnapshot(
                score = participation.score,
                reactions = countsOf(participation.reactions),
                choice = PostChoice(participation.viewer.voteId, participation.viewer.reactionId),
            ),
        )
    }

    /**
     * error throws IllegalStateException when a Known reaction is not Pickable.
     */
    private fun ReactionId.Known.pickable(): ReactionId.Pickable =
        this as? ReactionId.Pickable
            ?: error("A reader never chooses a reaction they cannot put on a post or a test: $this")

    /**
     * Repeats until the server-confirmed choice equals the wanted one, so taps made while a
     * request was out are sent in a following pass.
     */
    private suspend fun savePoll(
        pollId: String,
        entry: PollEntry,
    ) {
        while (true) {
            val request = lock.withLock {
                val desired = entry.chosen
                val inFlight = entry.confirmed?.chosen
                // Nothing left to send, or no known choice, ends the loop and clears saving so the
                // next tap starts a new save.
                if (desired == null || inFlight == null || desired == inFlight) {
                    entry.saving = false
                    entry.publish()
                    return
                }
                // Options go out in the poll's own order, not tap order: options [a, b, c] with
                // desired {c, a} send [a, c].
                val options = entry.confirmed?.poll?.options.orEmpty().map { it.id }
                // The ticket is taken under the lock, so it orders against any forgetAll.
                options.filter(desired::contains) to ticket()
            }
            val result = sendPoll(pollId, request.first)
            val landed = lock.withLock {
                // The answer to a request sent before the last forgetAll is dropped.
                if (request.second < mutableValidSince.value) return
                (result as? ApiResult.Success)?.value?.let { participation ->
                    entry.confirmed = PollSnapshot(
                        poll = participation.poll,
                        chosen = participation.viewer.optionIds.toSet(),
                    )
                    // Recording the ticket makes learn ignore article responses older than this
                    // save.
                    entry.ticket = request.second
                    entry.publish()
                    return@withLock true
                }
                // On failure the wanted choice rolls back to the confirmed one, the failure is
                // published and the loop stops.
                entry.chosen = entry.confirmed?.chosen
                entry.failure = result as ApiResult.Failure
                entry.saving = false
                entry.publish()
                false
            }
            // A success loops to compare chosen again; a failure ends the save.
            if (!landed) return
        }
    }

    private suspend fun sendPoll(
        pollId: String,
        optionIds: List<String>,
    ): ApiResult<PollParticipation> {
        // An empty option list means removing the vote rather than setting one.
        val result = if (optionIds.isEmpty()) {
            source.removePollVote(pollId)
        } else {
            source.votePoll(pollId, optionIds)
        }
        (result as? ApiResult.Success)?.value?.let { participation ->
            val viewerChoice = participation.viewer.optionIds
            val violation = when {
                participation.poll.id != pollId ->
                    "Poll.id is ${participation.poll.id}"
                // Compared as sets, so the server may return the options in any order.
                viewerChoice.toSet() != optionIds.toSet() ->
                    "viewer.optionIds are $viewerChoice"
                else -> null
            }
            if (violation != null) {
                val request = if (optionIds.isEmpty()) {
                    "DELETE"
                } else {
                    "PUT $optionIds"
                }
                return violations.violation(
                    operation = if (optionIds.isEmpty()) {
                        ContractOperation.DELETE_POLL_VOTE
                    } else {
                        ContractOperation.SET_POLL_VOTE
                    },
                    status = HTTP_OK,
                    reason = "$violation in the answer to $request of poll $pollId",
                )
            }
        }
        return result
    }

    /**
     * updateAndGet makes creation atomic, so concurrent callers get the same entry; the lambda may
     * run more than once but only adds when the id is absent.
     */
    private fun pollEntry(pollId: String): PollEntry =
        polls.updateAndGet { entries ->
            if (pollId in entries) entries else entries + (pollId to PollEntry())
        }.getValue(pollId)

    /**
     * Runs the block as session work, so forgetAll ending the session covers it.
     */
    private fun inSession(block: suspend () -> Unit) {
        session.launch(block)
    }

    private companion object {
        /**
         * Lower than any ticket, so the first learn for a poll always passes the entry ticket
         * check.
         */
        const val NO_TICKET = -1L
        /**
         * Violations found in replies that succeeded are reported with this status.
         */
        const val HTTP_OK = 200
    }
}
