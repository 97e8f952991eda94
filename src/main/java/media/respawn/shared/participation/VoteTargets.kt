package media.respawn.shared.participation

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import media.respawn.shared.api.ContractOperation
import media.respawn.shared.api.PostVoteId
import media.respawn.shared.api.ReactionId
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.ContractViolations
import media.respawn.shared.notifications.SessionWork

/**
 * The viewer's standing on every target of one [kind]: what is chosen, what is confirmed, whether
 * a save is running, and what failed to save. Every change made from a coroutine happens under
 * [lock]; each entry publishes its state through its own [StateFlow].
 */
internal class VoteTargets(
    private val kind: String,
    private val violations: ContractViolations,
    private val operationOf: (VoteRequest) -> ContractOperation,
    private val lock: Mutex,
    private val session: SessionWork,
    private val ticket: () -> Long,
    private val send: suspend (id: String, VoteRequest) -> ApiResult<VoteSnapshot>,
) {
    private val entries = MutableStateFlow<Map<String, Entry>>(emptyMap())

    fun state(id: String): StateFlow<PostVotes?> = entry(id).state.asStateFlow()

    /** Applies a snapshot the caller already holds; refuses to replace a newer one. */
    fun learn(id: String, snapshot: VoteSnapshot, ticket: Long, copy: Boolean) {
        val entry = entry(id)
        // Nothing is learned while a save is running.
        if (entry.saving) return
        // A copy only fills an entry that has nothing confirmed yet.
        if (copy && entry.confirmed != null) return
        // Equal tickets are refused as well, so only a strictly newer snapshot replaces the
        // current one.
        if (entry.ticket >= ticket) return
        entry.confirmed = snapshot
        entry.chosen = snapshot.choice
        entry.ticket = ticket
        entry.publish()
    }

    /**
     * Moves the reader's mind. Queued work on one target settles newest-wins: the saver always
     * sends the reader's CURRENT intent, so a second toggle while a request is in flight never
     * starts a second request that could land out of order.
     */
    fun choose(id: String, change: (PostChoice) -> PostChoice) {
        val entry = entry(id)
        session.launch {
            lock.withLock {
                // Without anything chosen yet (nothing learned, or forgotten), the change is
                // dropped.
                val chosen = entry.chosen ?: return@launch
                entry.chosen = change(chosen)
                entry.failure = null
                val running = entry.saving
                entry.saving = true
                entry.publish()
                // A save already running for this target picks up the new choice when its current
                // request returns, so only one request per target is ever in flight.
                if (running) return@launch
            }
            save(id, entry)
        }
    }

    /** Clears the failure the reader has seen. */
    fun dismissFailure(id: String) {
        val entry = entry(id)
        session.launch { lock.withLock { entry.failure = null; entry.publish() } }
    }

    /** Drops what every entry holds and publishes the blank state. */
    fun forgetAll() {
        // Entries stay in the map and only their contents are reset, so existing [state] flows
        // keep publishing.
        entries.value.values.forEach(Entry::forget)
    }

    private suspend fun save(id: String, entry: Entry) {
        // This loops until the chosen state equals the confirmed one. For example, if both the
        // vote and the reaction changed, the vote goes first and the reaction goes on the next
        // pass.
        while (true) {
            var generation = 0
            val request = lock.withLock {
                // Nothing to send: the entry was forgotten, or the confirmed choice already matches.
                val chosen = entry.chosen
                val confirmed = entry.confirmed?.choice
                if (chosen == null || confirmed == null || chosen == confirmed) {
                    entry.saving = false
                    entry.publish()
                    return
                }
                generation = entry.generation
                requestOf(chosen, confirmed)
            }
            // The request runs outside the lock, so further choices can land while it is in
            // flight; the loop then sends whatever is chosen next.
            val checked = checked(id, request, send(id, request))
            lock.withLock {
                // The entry was forgotten while the request was in flight; its answer is dropped.
                if (entry.generation != generation) return
                when (checked) {
                    is ApiResult.Success -> {
                        entry.confirmed = checked.value
                        // A fresh ticket is taken after the answer, so a [learn] carrying an older
                        // ticket is refused.
                        entry.ticket = ticket()
                        entry.publish()
                    }

                    is ApiResult.Failure -> {
                        // The reader's change is rolled back to what the server last confirmed.
                        entry.chosen = entry.confirmed?.choice
                        entry.failure = checked
                        entry.saving = false
                        entry.publish()
                        return
                    }
                }
            }
        }
    }

    private fun requestOf(wanted: PostChoice, confirmed: PostChoice): VoteRequest =
        if (wanted.vote != confirmed.vote) {
            val vote = wanted.vote
            if (vote == null) {
                VoteRequest.RemoveVote
            } else {
                when (vote) {
                    is PostVoteId.Known -> VoteRequest.Vote(vote)
                    is PostVoteId.Unknown ->
                        error("A reader never chooses a vote this build does not know: $vote")
                }
            }
        } else {
            val reaction = wanted.reaction
            if (reaction == null) {
                VoteRequest.RemoveReaction
            } else {
                when (reaction) {
                    is ReactionId.Known -> VoteRequest.React(reaction)
                    is ReactionId.Unknown ->
                        error("A reader never chooses a reaction this build does not know: $reaction")
                }
            }
        }

    /**
     * Turns a successful answer whose viewer choice does not reflect the request into a contract
     * violation; any other answer passes through unchanged.
     */
    private fun checked(
        id: String,
        request: VoteRequest,
        result: ApiResult<VoteSnapshot>,
    ): ApiResult<VoteSnapshot> {
        if (result !is ApiResult.Success) return result
        val choice = result.value.choice
        // A missing viewer choice counts as no vote and no reaction. It breaks a PUT but satisfies
        // a DELETE.
        val broken = when (request) {
            is VoteRequest.Vote -> Pair(
                choice?.vote != request.vote,
                "PUT vote ${request.vote.raw}",
            )

            VoteRequest.RemoveVote -> Pair(choice?.vote != null, "DELETE vote")

            is VoteRequest.React -> Pair(
                choice?.reaction != request.reaction,
                "PUT reaction ${request.reaction.raw}",
            )

            VoteRequest.RemoveReaction -> Pair(choice?.reaction != null, "DELETE reaction")
        }
        if (!broken.first) return result
        // The transport succeeded, so the violation is recorded with status 200.
        return violations.violation(
            operationOf(request),
            HTTP_OK,
            "viewer is (${choice?.vote?.raw}, ${choice?.reaction?.raw}) in the answer to ${broken.second} of $kind $id",
        )
    }

    /**
     * The map is swapped atomically, so concurrent callers for one id share a single Entry.
     * Entries are never removed.
     */
    private fun entry(id: String): Entry =
        entries.updateAndGet { current -> if (id in current) current else current + (id to Entry()) }
            .getValue(id)

    private class Entry {
        val state = MutableStateFlow<PostVotes?>(null)
        var ticket: Long = NO_TICKET
        var saving = false
        var chosen: PostChoice? = null
        var confirmed: VoteSnapshot? = null
        var failure: ApiResult.Failure? = null
        var generation = 0

        fun publish() {
            // Nothing is published until a snapshot is confirmed; after [forget] this is null
            // again.
            state.value = confirmed?.let { votesOf(it, chosen, saving, failure) }
        }

        fun forget() {
            generation++
            confirmed = null
            ticket = NO_TICKET
            chosen = null
            saving = false
            failure = null
            publish()
        }
    }

    private companion object {
        /**
         * Any ticket above -1 counts as newer than an entry that has learned nothing.
         */
        const val NO_TICKET = -1L

        const val HTTP_OK = 200
    }
}

/**
 * The post operation a [VoteRequest] maps to.
 */
fun VoteRequest.postOperation(): ContractOperation = when (this) {
    is VoteRequest.Vote -> ContractOperation.SET_POST_VOTE
    VoteRequest.RemoveVote -> ContractOperation.DELETE_POST_VOTE
    is VoteRequest.React -> ContractOperation.SET_POST_REACTION
    VoteRequest.RemoveReaction -> ContractOperation.DELETE_POST_REACTION
}

/** The test operation for this request. See [postOperation]. */
fun VoteRequest.testOperation(): ContractOperation = when (this) {
    is VoteRequest.Vote -> ContractOperation.SET_TEST_VOTE
    VoteRequest.RemoveVote -> ContractOperation.DELETE_TEST_VOTE
    is VoteRequest.React -> ContractOperation.SET_TEST_REACTION
    VoteRequest.RemoveReaction -> ContractOperation.DELETE_TEST_REACTION
}

/** The comment operation for this request. See [postOperation]. */
fun VoteRequest.commentOperation(): ContractOperation = when (this) {
    is VoteRequest.Vote -> ContractOperation.SET_COMMENT_VOTE
    VoteRequest.RemoveVote -> ContractOperation.DELETE_COMMENT_VOTE
    is VoteRequest.React -> ContractOperation.SET_COMMENT_REACTION
    VoteRequest.RemoveReaction -> ContractOperation.DELETE_COMMENT_REACTION
}

/**
 * Assemble a subject's displayed state from its [snapshot], the [chosen] choice, and the saving /
 * failure flags. When both a previous and a new choice exist, the score is adjusted by the difference
 * in vote weight and the reaction tally is moved from the previous reaction to the new one, never
 * dropping below zero. An unchanged reaction is left untouched. Only known reactions with a positive
 * count are listed.
 */
internal fun votesOf(
    snapshot: VoteSnapshot,
    chosen: PostChoice?,
    saving: Boolean,
    failure: ApiResult.Failure?,
): PostVotes {
    val previous = snapshot.choice
    // Works on a copy so moving tallies never alters the snapshot's own map.
    val reactions = snapshot.reactions.toMutableMap()
    var score = snapshot.score
    if (previous != null && chosen != null) {
        // Example: previous weight 1, chosen weight -1 moves the score by -2; equal weights leave
        // it unchanged.
        score += chosen.vote.scoreWeight - previous.vote.scoreWeight
        if (chosen.reaction != previous.reaction) {
            // An absent reaction counts as 0, so its decrement writes 0, which the listing below
            // skips.
            previous.reaction?.let { reactions[it] = ((reactions[it] ?: 0) - 1).coerceAtLeast(0) }
            chosen.reaction?.let { reactions[it] = (reactions[it] ?: 0) + 1 }
        }
    }
    // Tallies come out in the order of ReactionId.known; ids outside that list are dropped
    // whatever their count.
    val tallies = ReactionId.known.mapNotNull { id ->
        reactions[id]?.takeIf { it > 0 }?.let { ReactionTally(id, it) }
    }
    return PostVotes(score, tallies, chosen, saving, failure)
}

/**
 * A non-Known id weighs 0, so switching to or from one shifts the score by the other weight alone.
 */
private val PostVoteId?.scoreWeight: Int
    get() = (this as? PostVoteId.Known)?.weight ?: 0
