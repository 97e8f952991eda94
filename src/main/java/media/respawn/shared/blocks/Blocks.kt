package media.respawn.shared.blocks

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import media.respawn.shared.api.ContractOperation
import media.respawn.shared.api.models.BlockState
import media.respawn.shared.api.models.BlockedUser
import media.respawn.shared.auth.PrivateAccountState
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.ContractViolations
import media.respawn.shared.net.CursorPage
import media.respawn.shared.net.RateLimitGate
import media.respawn.shared.notifications.SessionWork
import media.respawn.shared.paging.PagedList

/**
 * The block state of every user this session has seen: what the server confirmed, what was
 * chosen, whether a save is in flight, and the last failure. [clear] drops all of it.
 *
 * A block or unblock is a read-then-write per user: the confirmed state is read, the chosen
 * one is written, and the writes are serialized under one lock. [learn] teaches a block state
 * that was read somewhere else.
 */
class Blocks(
    private val source: BlockSource,
    private val violations: ContractViolations,
    scope: CoroutineScope,
) : PrivateAccountState,
    BlockLearning {
    private val gate = RateLimitGate(scope)
    private val lock = Mutex()
    private val session = SessionWork(scope)
    private val tickets = MutableStateFlow(0L)

    private val mutableValidSince = MutableStateFlow(0L)

    /**
     * The ticket from which learned states count: [learn] drops a state read under an earlier
     * ticket. [clear] moves it past every ticket taken so far.
     */
    val validSince: StateFlow<Long> = mutableValidSince.asStateFlow()

    private val mutableChanges =
        MutableSharedFlow<BlockChange>(
            extraBufferCapacity = CHANGES_BUFFER,
            onBufferOverflow = BufferOverflow.DROP_OLDEST,
        )

    /** Every confirmed state a save left different from the one it started from. */
    val changes: SharedFlow<BlockChange> = mutableChanges.asSharedFlow()

    private val entries = MutableStateFlow(emptyMap<String, Entry>())

    fun status(userId: String): StateFlow<BlockStatus> = entryOf(userId).state.asStateFlow()

    /**
     * A fresh ticket, taken before a lookup's request leaves and handed to [learn] with its
     * answer.
     */
    override fun ticket(): Long = tickets.updateAndGet { it + 1 }

    /**
     * A block state read elsewhere. Dropped while this user has a save in flight, and dropped
     * when [ticket] precedes [validSince].
     */
    override fun learn(
        userId: String,
        blocked: Boolean,
        ticket: Long,
    ) {
        val entry = entryOf(userId)
        session.launch {
            lock.withLock {
                // The ticket check drops answers to lookups sent before the last clear. The saving
                // check keeps a read from overwriting a state that a save is about to confirm.
                if (ticket < mutableValidSince.value || entry.saving) return@launch
                entry.confirmed = blocked
                entry.chosen = null
                entry.publish()
            }
        }
    }

    /**
     * Asks for the chosen state and waits until no save is in flight for this user. A call
     * made while a save runs only changes the goal, and that save sends it next.
     */
    suspend fun set(
        userId: String,
        blocked: Boolean,
    ): BlockOutcome {
        val entry = entryOf(userId)
        val starts: Boolean
        lock.withLock {
            entry.chosen = blocked
            entry.failure = null
            // Only the call that finds no save running starts one, so each user has at most one
            // save loop. Later calls just move the goal.
            starts = !entry.saving
            entry.saving = true
            entry.publish()
        }
        if (starts) session.launch { save(userId, entry) }
        // Ends when the save settles, or when the session ends and clears the entry.
        val settled = entry.state.first { !it.saving }
        return when (val failure = settled.failure) {
            // blocked is null only after clear reset the entry, because a settled entry has no
            // chosen state left.
            null -> settled.blocked?.let { BlockOutcome.Settled(it) } ?: BlockOutcome.SessionEnded
            else -> BlockOutcome.Failed(failure)
        }
    }

    /** Dismisses a failure without deciding anything. */
    fun dismissFailure(userId: String) {
        val entry = entryOf(userId)
        // This runs under the lock so it cannot race a save that is setting its own failure.
        session.launch { lock.withLock { entry.failure = null; entry.publish() } }
    }

    /**
     * The people this account has blocked. Every page's users are learned as blocked before
     * the page is returned.
     */
    fun list(listScope: CoroutineScope): PagedList<BlockedUser> {
        val list =
            PagedList(
                listScope,
                gate,
                BlockedUser::id,
            ) { cursor ->
                val ticket = ticket()
                when (val result = source.list(cursor)) {
                    is ApiResult.Success -> {
                        result.value.items.forEach { learn(it.id, blocked = true, ticket = ticket) }
                        ApiResult.Success(CursorPage(result.value.items, result.value.nextCursor))
                    }

                    is ApiResult.Failure -> {
                        result
                    }
                }
            }
        // Every announced change refreshes the list.
        listScope.launch { changes.collect { list.refresh() } }
        return list
    }

    /**
     * Ends this session's work, moves [validSince] past every ticket taken so far and resets
     * every entry.
     */
    override suspend fun clear() {
        // The reset runs under the lock so it cannot interleave with a save or learn step that is
        // mid-update.
        lock.withLock {
            session.end()
            // After this, every ticket already handed out is smaller than validSince, so a lookup
            // still in flight is ignored when it lands.
            mutableValidSince.value = ticket()
            entries.value.values.forEach {
                it.confirmed = null
                it.chosen = null
                it.saving = false
                it.failure = null
                it.publish()
            }
        }
    }

    private suspend fun save(
        userId: String,
        entry: Entry,
    ) {
        // The confirmed state this save started from; settle reports a change only against it.
        val before: Boolean? = lock.withLock { entry.confirmed }
        var onTop = false
        // Sends the chosen state until it is the confirmed one, or a request fails.
        while (true) {
            val chosen =
                lock.withLock {
                    val goal = entry.chosen
                    // The first pass always sends, even when the goal already equals the confirmed
                    // state, because the confirmed state may be unknown or stale. Later passes
                    // stop once the goal matches what the server confirmed, so a goal changed
                    // mid-request gets one more send.
                    if (goal == null || (onTop && goal == entry.confirmed)) {
                        settle(userId, entry, before)
                        return
                    }
                    goal
                }
            onTop = true
            val answer =
                checked(
                    if (chosen) source.block(userId) else source.unblock(userId),
                    wanted = chosen,
                )
            val stop =
                lock.withLock {
                    when (answer) {
                        is ApiResult.Success -> {
                            // This does not settle yet: the loop rereads the goal, which a
                            // concurrent set may have changed.
                            entry.confirmed = answer.value.blocked
                            entry.publish()
                            false
                        }

                        is ApiResult.Failure -> {
                            // settle drops the goal, so status falls back to the last confirmed
                            // state with the failure attached.
                            entry.failure = failureOf(answer)
                            settle(userId, entry, before)
                            true
                        }
                    }
                }
            if (stop) return
        }
    }

    /**
     * Ends the save and announces the confirmed state when it differs from [before], the state
     * the save started from. Called under the lock.
     */
    private fun settle(
        userId: String,
        entry: Entry,
        before: Boolean?,
    ) {
        entry.chosen = null
        entry.saving = false
        entry.publish()
        // tryEmit never suspends here. With DROP_OLDEST, a collector more than CHANGES_BUFFER
        // changes behind loses the oldest ones.
        entry.confirmed?.takeIf { it != before }?.let { mutableChanges.tryEmit(BlockChange(userId, it)) }
    }

    /**
     * A block or unblock whose answer does not report the requested state is reported as a
     * contract violation.
     */
    private fun checked(
        result: ApiResult<BlockState>,
        wanted: Boolean,
    ): ApiResult<BlockState> =
        when {
            // An answer that contradicts the request is replaced by the violation's result instead
            // of being trusted.
            result is ApiResult.Success && result.value.blocked != wanted ->
                violations.violation(
                    if (wanted) ContractOperation.BLOCK_USER else ContractOperation.UNBLOCK_USER,
                    HTTP_OK,
                    "BlockState.blocked is ${result.value.blocked} in the answer to ${if (wanted) "PUT" else "DELETE"}",
                )

            else -> {
                result
            }
        }

    private fun failureOf(failure: ApiResult.Failure): BlockFailure =
        (failure as? ApiResult.Error)?.error?.let { error ->
            when {
                // The self check comes first because it is a validation error with a specific
                // issue path. Failures that are not ApiResult.Error fall through to Failed.
                error.code == ApiErrorCode.VALIDATION_FAILED &&
                    error.issues.any { it.path == SELF_ISSUE_PATH } -> {
                    BlockFailure.Self
                }

                error.code == ApiErrorCode.RATE_LIMITED -> {
                    BlockFailure.RateLimited(error.retryAfterSeconds)
                }

                error.code == ApiErrorCode.UNAUTHORIZED -> BlockFailure.SignInRequired

                error.code == ApiErrorCode.NOT_FOUND -> BlockFailure.UserGone

                else -> BlockFailure.Failed(failure)
            }
        } ?: BlockFailure.Failed(failure)

    /**
     * updateAndGet keeps one Entry per user even under concurrent calls. Entries are never
     * removed, only reset by clear.
     */
    private fun entryOf(userId: String): Entry =
        entries.updateAndGet { if (it.containsKey(userId)) it else it + (userId to Entry()) }.getValue(userId)

    private class Entry {
        val state = MutableStateFlow(BlockStatus(blocked = null, saving = false, failure = null))

        var confirmed: Boolean? = null
        var chosen: Boolean? = null
        var saving: Boolean = false
        var failure: BlockFailure? = null

        fun publish() {
            // chosen wins over confirmed, so status shows the requested state while the save runs,
            // and the confirmed one afterwards.
            state.value = BlockStatus(blocked = chosen ?: confirmed, saving = saving, failure = failure)
        }
    }

    private companion object {
        const val CHANGES_BUFFER = 16
        const val HTTP_OK = 200

        // The issue path that marks an attempt to block oneself.
        const val SELF_ISSUE_PATH = "params.userId"
    }
}
