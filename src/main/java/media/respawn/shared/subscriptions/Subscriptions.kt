package media.respawn.shared.subscriptions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import media.respawn.shared.api.ContractOperation
import media.respawn.shared.api.SubscriptionTypeId
import media.respawn.shared.api.typeId
import media.respawn.shared.api.models.Subscription
import media.respawn.shared.api.models.SubscriptionState
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.ContractViolations
import media.respawn.shared.net.CursorPage
import media.respawn.shared.net.RateLimitGate
import media.respawn.shared.notifications.SessionWork
import media.respawn.shared.paging.PagedList

/**
 * The subscription boundary: knows whether the person follows something, and changes it
 * through `PUT` / `DELETE` on that resource, answered by `SubscriptionState`.
 *
 * What the person follows is learned from a status read per target and from the pages that
 * [list] surfaces ([learnSubscribed]). The boundary only ever sends the request whose verb
 * differs from what it currently believes, one at a time per target, and the control is
 * corrected to what the service answered.
 */
public class Subscriptions(
    private val source: SubscriptionSource,
    private val violations: ContractViolations,
    private val scope: CoroutineScope,
) {

    private val gate = RateLimitGate(scope)
    private val lock = Mutex()
    private val session = SessionWork(scope)

    private val entries = MutableStateFlow(emptyMap<SubscriptionTarget, Entry>())

    /**
     * Reads the current status for [target]. Cached for the session: a read that failed is
     * tried again on the next call, a finished one is not.
     */
    public fun status(target: SubscriptionTarget): StateFlow<SubscriptionStatus> {
        val e = entryOf(target)
        inSession {
            lock.withLock {
                // A read in flight or a finished one is not repeated; after a failure both are
                // unset, so the next call reads again.
                if (e.confirmed != null || e.reading) return@inSession
                e.reading = true
                e.failure = null
                e.publish()
            }

            val result = gate.call { source.status(target) }

            lock.withLock {
                e.reading = false
                when (result) {
                    is ApiResult.Success -> if (e.confirmed == null) {
                        e.confirmed = result.value.subscribed
                        e.chosen = result.value.subscribed
                    }
                    is ApiResult.Failure -> if (e.confirmed == null) e.failure = result
                }
                e.publish()
            }
        }
        return e.state.asStateFlow()
    }

    /**
     * Asks for [target] to be set to [subscribed]. Optimistic: the control moves at once, and is
     * corrected from whatever the service answers.
     */
    public fun set(target: SubscriptionTarget, subscribed: Boolean) {
        val e = entryOf(target)
        inSession {
            val needsSend = lock.withLock {
                // A choice made before any status is read or learned is dropped, because there is
                // nothing to compare it to.
                if (e.confirmed == null) return@inSession // Not correcting a belief that was never held
                e.chosen = subscribed
                e.failure = null
                val wasSaving = e.saving
                e.saving = true
                e.publish()
                // Only the first call starts a save loop; later calls only change chosen, which
                // the running loop reads on its next pass.
                !wasSaving
            }
            if (needsSend) save(target, e)
        }
    }

    /** Dismisses a failure that has been shown. */
    public fun dismissFailure(target: SubscriptionTarget) {
        val e = entryOf(target)
        inSession {
            lock.withLock {
                if (e.confirmed == null) return@inSession
                e.failure = null
                e.publish()
            }
        }
    }

    /**
     * Browses subscriptions, cursor-paged and rate-aware like every other list. Returns the raw
     * items, including any whose type this build cannot read.
     *
     * While the page fills, every item whose type is a value this build understands is folded
     * into the boundary's memory as a known-subscribed target.
     */
    public fun list(listScope: CoroutineScope): PagedList<Subscription> = PagedList(
        scope = listScope,
        gate = gate,
        idOf = { "${it.type}/${it.id}" },
        fetch = { cursor ->
            when (val result = source.list(cursor)) {
                is ApiResult.Failure -> result
                is ApiResult.Success -> {
                    learnSubscribed(result.value.items)
                    ApiResult.Success(CursorPage(result.value.items, result.value.nextCursor))
                }
            }
        },
    )

    /** Ends the session and makes the switches forget what they believed. */
    public suspend fun clear() {
        lock.withLock {
            // Done under the lock, so no locked step of a session block runs in the middle of the
            // reset.
            session.end()
            // Entries are reset, not removed, so flows already handed out by status keep working
            // and show Loading.
            for (e in entries.value.values) {
                e.confirmed = null
                e.chosen = null
                e.reading = false
                e.saving = false
                e.failure = null
                e.publish()
            }
        }
    }

    // ── Internals ────────────────────────────────────────────────────────────────────────────────

    // Each listed item records what it names as subscribed. An item whose type this build does
    // not recognise cannot be keyed and is skipped.
    private suspend fun learnSubscribed(items: List<Subscription>) {
        lock.withLock {
            for (item in items) {
                // Items whose type is not Known cannot become a target and are skipped here, but
                // are still returned by list.
                val known = item.typeId as? SubscriptionTypeId.Known ?: continue
                val e = entryOf(SubscriptionTarget(known, item.id))
                // A choice already made in this session is newer than anything read from a page
                if (e.confirmed == null) {
                    e.confirmed = true
                    e.chosen = true
                    e.failure = null
                    e.publish()
                }
            }
        }
    }

    // Sends only when the control's choice differs from the last believed state, and never more
    // than one request at a time per target.
    private suspend fun save(target: SubscriptionTarget, e: Entry) {
        // Loops rather than sending once: a choice changed while a request was in flight is picked
        // up on the next pass. E.g. confirmed false, set(true) sends PUT, set(false) arrives
        // meanwhile; after PUT answers true, chosen is false, so a DELETE follows.
        while (true) {
            val wanted = lock.withLock {
                val w = e.chosen
                // Also ends the loop when the control was toggled back to the believed value
                // before anything was sent, so no request goes out.
                if (w == null || w == e.confirmed) {
                    e.saving = false
                    e.publish()
                    return
                }
                w
            }

            val result = gate.call {
                if (wanted) source.subscribe(target) else source.unsubscribe(target)
            }.checked(wanted)

            lock.withLock {
                when (result) {
                    is ApiResult.Success -> {
                        // What the service answered is the truth; the control is corrected to it
                        e.confirmed = result.value.subscribed
                        e.publish()
                    }
                    is ApiResult.Failure -> {
                        // The control goes back to the last answer the service gave
                        e.chosen = e.confirmed
                        e.failure = result
                        e.saving = false
                        e.publish()
                        return
                    }
                }
            }
        }
    }

    // The reply is telling you what is now true, so it is checked against what was asked.
    private fun ApiResult<SubscriptionState>.checked(expected: Boolean): ApiResult<SubscriptionState> {
        if (this !is ApiResult.Success) return this
        // A reply that contradicts the request becomes a failure, so the control reverts instead
        // of trusting either side.
        if (value.subscribed != expected) {
            return violations.violation(
                operation = if (expected) ContractOperation.SUBSCRIBE else ContractOperation.UNSUBSCRIBE,
                status = HTTP_OK,
                reason = "SubscriptionState.subscribed is ${value.subscribed} in the answer to " +
                    (if (expected) "PUT" else "DELETE"),
            )
        }
        return this
    }

    /**
     * updateAndGet makes concurrent callers for one target share a single Entry, and so a single
     * state flow.
     */
    private fun entryOf(target: SubscriptionTarget): Entry =
        entries.updateAndGet { map ->
            if (target in map) map else map + (target to Entry())
        }.getValue(target)

    private fun inSession(block: suspend () -> Unit) {
        session.launch(block)
    }

    private companion object {
        const val HTTP_OK = 200
    }

    private class Entry {
        /** What the control is showing. Differs from [confirmed] only while intent is in flight. */
        var chosen: Boolean? = null

        /** The last value the service answered with. Null while nothing has been read or learned. */
        var confirmed: Boolean? = null

        var failure: ApiResult.Failure? = null
        var reading: Boolean = false
        var saving: Boolean = false

        val state = MutableStateFlow<SubscriptionStatus>(SubscriptionStatus.Loading)

        fun publish() {
            val confirmed = confirmed
            state.value = when {
                // No answer has been held: "not subscribed" is a claim, not a default
                confirmed == null -> failure?.let(SubscriptionStatus::Failed) ?: SubscriptionStatus.Loading
                else -> SubscriptionStatus.Known(chosen ?: confirmed, saving, failure)
            }
        }
    }
}
