/*
 * Keeps a local table of bookmarks in step with a server. User commands write rows carrying a
 * pending wanted state, and a single worker coroutine sends those pending changes one at a time,
 * then, when asked, walks the server's paged listing from a stored sync point and merges it into
 * the table. Commands and the worker share one mutex, while network calls run outside it, and a
 * session value built from a local epoch and the session generation lets results from a replaced
 * or signed-out session be dropped. Per-post ticket stamps record when a row was last settled, so
 * older article views and walks that began before a newer change cannot overwrite it. After each
 * change, reconcile aligns the explicit offline copies with the rows that are shown and not gone.
 */
package media.respawn.shared.bookmarks

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.cancellation.CancellationException
import kotlin.ranges.coerceAtMost
import kotlin.time.Clock
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.Instant
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import media.respawn.shared.api.ContractOperation
import media.respawn.shared.api.models.BookmarkItem
import media.respawn.shared.api.models.BookmarkPage
import media.respawn.shared.api.models.BookmarkState
import media.respawn.shared.auth.AuthState
import media.respawn.shared.auth.PrivateAccountState
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.ContractViolations
import media.respawn.shared.net.RateLimitGate
import media.respawn.shared.offline.ExplicitCopies
import media.respawn.shared.offline.NetworkConnection
import media.respawn.shared.offline.OfflineTransactions
import media.respawn.shared.offline.ReadableArticle

/** A post's id, as the bookmark rows key it. */
internal typealias PostId = String

/** An opaque page cursor of the bookmark listing. */
internal typealias BookmarkCursor = String

/**
 * tickets is used only as an ordering value: stamps, validSince and walk start points are compared
 * with it. retryDelay maps the count of consecutive deferred sends to a wait, and by default
 * attempts past the table's end reuse its last entry.
 */
internal class Bookmarks(
    private val source: BookmarkSource,
    private val violations: ContractViolations,
    private val dao: BookmarkDao,
    private val database: OfflineTransactions,
    private val copies: ExplicitCopies,
    private val authState: StateFlow<AuthState>,
    private val sessionGeneration: StateFlow<Long>,
    private val connection: StateFlow<NetworkConnection>,
    private val tickets: () -> Long,
    private val scope: CoroutineScope,
    private val report: (context: String, cause: Throwable?) -> Unit,
    private val clock: Clock = Clock.System,
    private val io: CoroutineContext = Dispatchers.IO,
    private val retryDelay: (Int) -> Duration = { attempt -> retryDelays.getOrElse(attempt) { retryDelays.last() } },
) : BookmarkShelf, PrivateAccountState {

    // Incremented on every clear, so a Session captured before a clear never equals one taken
    // after it, even when the session generation is unchanged.
    private var epoch = 0
    // Consecutive deferred sends. It indexes retryDelay and drops back to 0 once a send pass ends
    // with everything sent.
    private var retries = 0
    // The one pending delayed wake; each repeatLater cancels it before scheduling a new one.
    private var retry: Job? = null

    // Guards the dao, stamps, inFlight and epoch. Every command and each worker step takes it, but
    // send and synchronize release it around their network calls.
    private val lock = Mutex()
    // Conflated, so a burst of trySend calls before the worker reads collapses into one pending
    // wake.
    private val wake = Channel<Unit>(Channel.CONFLATED)
    // Cleared just before synchronize runs, so a refresh that arrives during a walk sets it again
    // and causes another synchronization.
    private val syncDue = MutableStateFlow(false)
    private val mutableSync = MutableStateFlow<BookmarkSync>(BookmarkSync.Idle)
    private val mutableFailure = MutableStateFlow<BookmarkChangeFailure?>(null)
    private val gate = RateLimitGate(scope)

    // Tickets below this value were issued before the last clear, and learn ignores them.
    private var validSince = NO_TICKET
    // The ticket of each post's last settled state. learn accepts only a strictly newer ticket,
    // and apply skips posts stamped after its walk started.
    private val stamps = LinkedHashMap<PostId, Long>()
    // Posts whose request is out. write keeps their rows even when they would otherwise be
    // deleted, and putOn and unbookmark keep a wanted value for them, so the opposite change is
    // sent once the current one finishes.
    private val inFlight = LinkedHashSet<PostId>()

    // The initial value is read from authState, so readers see the right state before the first
    // mapped emission.
    override val signedIn: StateFlow<Boolean> = authState
        .map { it is AuthState.SignedIn }
        .stateIn(scope, SharingStarted.Eagerly, authState.value is AuthState.SignedIn)

    // Signed out, this emits an empty list whatever rows remain; flatMapLatest drops the previous
    // dao subscription on each switch.
    override val bookmarks: Flow<List<Bookmark>> =
        signedIn.flatMapLatest { isSignedIn ->
            if (isSignedIn) dao.observeShown().map { rows -> rows.map { it.toBookmark() } }
            else flowOf(emptyList())
        }

    override fun bookmarked(postId: PostId): Flow<Boolean> =
        signedIn.flatMapLatest { isSignedIn ->
            if (isSignedIn) dao.observe(postId).map { row -> row?.shown == true }
            else flowOf(false)
        }

    override val sync: StateFlow<BookmarkSync> = mutableSync.asStateFlow()

    override val pending: Flow<Int> =
        signedIn.flatMapLatest { isSignedIn ->
            if (isSignedIn) dao.observePending().map { it.size } else flowOf(0)
        }

    override val failure: StateFlow<BookmarkChangeFailure?> = mutableFailure.asStateFlow()

    // Runs three collectors and then the worker loop inside one coroutine on io. Wakes are
    // consumed one at a time, so work never overlaps itself.
    fun start() {
        scope.launch(io) {
            launch {
                var reachable = false
                connection.collect { current ->
                    val updated = current.reachable
                    // Acts only on the transition from unreachable to reachable, not on every
                    // connection update.
                    if (updated && !reachable) {
                        // With changes waiting, the backoff timer is cancelled because the wake
                        // below retries at once; retries is not reset here.
                        lock.withLock { if (dao.changes().isNotEmpty()) retry?.cancel() }
                        wake.trySend(Unit)
                    }
                    reachable = updated
                }
            }
            launch {
                // The sign-in state is compared on every generation emission, and the worker is
                // woken only when it flips, for example so pending rows are sent after signing in.
                var signedIn = authState.value is AuthState.SignedIn
                sessionGeneration.collect {
                    val updated = authState.value is AuthState.SignedIn
                    if (updated != signedIn) {
                        signedIn = updated
                        wake.trySend(Unit)
                    }
                }
            }
            launch {
                copies.preserverFor(::markGone).bind()
                // One reconcile after binding lines the copies up with the rows already stored.
                lock.withLock { reconcile() }
            }
            wake.consumeEach { work() }
        }
    }

    override fun refresh() {
        requestSync()
    }

    override fun dismissFailure() {
        mutableFailure.value = null
    }

    // Adopts the server's bookmark state seen on an article only if it is signed in, the ticket is
    // newer than the last clear and than the post's stamp, no local change is pending, and no
    // request is out. Example: with stamps[id] = 7, ticket 7 is ignored and ticket 8 proceeds and
    // stamps 8.
    override fun learn(article: ReadableArticle, ticket: Long) {
        val online = article as? ReadableArticle.Online ?: return
        val viewer = online.article.viewer ?: return
        val id = online.article.id
        command("Bookmark $id: learning it from the article failed") {
            if (sessionNow() == null) return@command
            if (ticket < validSince) return@command
            if ((stamps[id] ?: NO_TICKET) >= ticket) return@command

            val row = dao.get(id)
            if (row?.wanted != null) return@command
            if (id in inFlight) return@command

            stamps[id] = ticket
            // Returns when server and table agree: bookmarked with a row that is not gone, or not
            // bookmarked with no row. A gone row for a bookmarked post falls through and is
            // rewritten as not gone.
            if (viewer.bookmarked == (row != null) && row?.gone != true) return@command
            if (!viewer.bookmarked) {
                // wanted is null here and the post is not in flight, so write deletes the row.
                row?.let { write(it.copy(bookmarked = false)) }
                reconcile()
                return@command
            }
            write(
                BookmarkEntity(
                    postId = id,
                    bookmarked = true,
                    wanted = null,
                    gone = false,
                    bookmarkedAt = row?.bookmarkedAt ?: clock.now().toEpochMilliseconds(),
                    title = online.article.title,
                    category = online.article.category.name,
                ),
            )
            copies.keep(online)
            reconcile()
        }
    }

    override fun bookmark(article: ReadableArticle) {
        val id = article.article.id
        command("Bookmark $id: putting it failed") {
            if (sessionNow() == null) return@command
            putOn(id, article.article.title, article.article.category.name)
            copies.keep(article)
            reconcile()
            wake.trySend(Unit)
        }
    }

    override fun restore(postId: PostId, title: String?, category: String?) {
        command("Bookmark $postId: restoring it failed") {
            if (sessionNow() == null) return@command
            putOn(postId, title, category)
            reconcile()
            wake.trySend(Unit)
        }
    }

    // wanted is null only when the server already has the bookmark and no request is out. Example:
    // while a remove of the post is in flight, wanted becomes true, so an add is sent after it.
    // bookmarkedAt is kept only from a row that is currently shown; otherwise it is now.
    private suspend fun putOn(id: PostId, title: String?, category: String?) {
        val row = dao.get(id)
        val wanted = if (row?.bookmarked == true && id !in inFlight) null else true
        write(
            BookmarkEntity(
                postId = id,
                bookmarked = row?.bookmarked == true,
                wanted = wanted,
                gone = false,
                bookmarkedAt = row?.takeIf { it.shown }?.bookmarkedAt ?: clock.now().toEpochMilliseconds(),
                title = title,
                category = category,
            ),
        )
        // A new choice by the user clears the failure shown for an earlier one.
        mutableFailure.value = null
    }

    override fun unbookmark(postId: PostId) {
        command("Bookmark $postId: taking it off failed") {
            if (sessionNow() == null) return@command
            // Without a row there is nothing to take off.
            val row = dao.get(postId) ?: return@command
            write(
                row.copy(
                    wanted = if (!row.bookmarked && postId !in inFlight) null else false,
                ),
            )
            mutableFailure.value = null
            reconcile()
            wake.trySend(Unit)
        }
    }

    override suspend fun clear() {
        lock.withLock { withContext(io) { forget() } }
    }

    private suspend fun forget() {
        // The epoch bump invalidates sessions held by a running send or synchronize, and
        // validSince makes learn ignore tickets issued before this point. Both deletes run in one
        // transaction.
        ++epoch
        validSince = tickets()
        stamps.clear()
        database.write {
            dao.deleteAll()
            dao.deleteSync()
        }
        syncDue.value = false
        mutableSync.value = BookmarkSync.Idle
        mutableFailure.value = null
    }

    private fun requestSync() {
        syncDue.value = true
        wake.trySend(Unit)
    }

    // Pending changes go first, and a due synchronization runs only once all of them are sent.
    // Changes made during the walk are sent right after it.
    private suspend fun work() {
        if (!sendChanges()) return
        if (!syncDue.value) return
        syncDue.value = false
        storing("Bookmarks: synchronizing failed") { synchronize() }
        sendChanges()
    }

    // Returns true only when every change is sent. A null result means send threw and was
    // reported. Later marks the sync failed and schedules a retry, except when there is no
    // connection, where the reachable collector wakes the worker instead.
    private suspend fun sendChanges(): Boolean {
        val result = storing("Bookmarks: sending the changes failed") { send() }
        when (result) {
            null -> return false
            is Sent.Later -> {
                mutableSync.value = BookmarkSync.Failed(result.failure)
                if (connection.value != NetworkConnection.None) repeatLater()
                return false
            }
            is Sent.All -> retries = 0
        }
        return true
    }

    private fun repeatLater() {
        // Default example: retries 0 waits 5 seconds, 1 waits 10, 2 waits 20; each call advances
        // the counter.
        val delay = retryDelay(retries++)
        retry?.cancel()
        retry = scope.launch(io) {
            kotlinx.coroutines.delay(delay)
            wake.trySend(Unit)
        }
    }

    // Sends the pending changes one by one until none is left or one has to wait.
    private suspend fun send(): Sent {
        // Each pass picks the first row with a wanted value and marks it in flight under the lock,
        // sends without the lock, then retakes the lock to record the outcome.
        while (true) {
            val (session, row) = lock.withLock {
                // Signed out, sending just stops without any failure.
                val session = sessionNow() ?: return Sent.All
                val row = dao.all().firstOrNull { it.wanted != null } ?: return Sent.All
                inFlight.add(row.postId)
                session to row
            }
            val id = row.postId
            val wanted = checkNotNull(row.wanted)
            // Taken before the request, so an article view with an older ticket cannot undo the
            // result.
            val started = tickets()
            val outcome = request(id, wanted)
            val later = lock.withLock {
                inFlight.remove(id)
                // The session changed during the request, so the outcome is discarded; inFlight is
                // cleared first either way.
                if (!isCurrent(session)) return Sent.All
                // The row may have been deleted meanwhile, and the snapshot taken before the
                // request stands in for it.
                val current = dao.get(id) ?: row
                when {
                    outcome is ApiResult.Success -> {
                        stamps[id] = started
                        // wanted is cleared only if it still matches what was sent; if the user
                        // flipped it during the request, the opposite value stays and goes out on
                        // the next pass. A successful add clears gone.
                        write(
                            current.copy(
                                bookmarked = wanted,
                                wanted = current.wanted?.takeIf { it != wanted },
                                gone = current.gone && !wanted,
                            ),
                        )
                        reconcile()
                        return@withLock null
                    }
                    // Network failures, rate limiting and statuses of 500 or above keep wanted for
                    // a later retry and stop this pass. Network failures alone go unreported.
                    outcome is ApiResult.Failure && outcome.isTransient -> {
                        when (outcome) {
                            is ApiResult.NetworkFailure -> Unit
                            else -> report("Bookmark $id not changed yet: $outcome", null)
                        }
                        return@withLock Sent.Later(outcome)
                    }
                    // A permanent failure drops the pending change. The failure is shown only if
                    // the user's current wish still matches the one that failed.
                    outcome is ApiResult.Failure -> {
                        if (outcome is ApiResult.ProtocolViolation) {
                            report("Bookmark $id not changed: $outcome", null)
                        }
                        if (current.wanted == wanted) {
                            mutableFailure.value = BookmarkChangeFailure(id, outcome)
                        }
                        write(current.copy(wanted = null))
                        reconcile()
                        return@withLock null
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            // A null result moves on to the next pending row.
            if (later != null) return later
        }
    }

    // A success whose state names another post or the opposite bookmark value is replaced with
    // what violations.violation returns for the matching operation.
    private suspend fun request(id: PostId, wanted: Boolean): ApiResult<BookmarkState> {
        val result = gate.call {
            if (wanted) source.add(id) else source.remove(id)
        }
        val success = result as? ApiResult.Success ?: return result
        val state = success.value
        val violation = when {
            state.postId != id -> "BookmarkState.postId is ${state.postId}"
            state.bookmarked != wanted -> "BookmarkState.bookmarked is ${state.bookmarked}"
            else -> null
        }
        return violation?.let {
            violations.violation(
                if (wanted) ContractOperation.ADD_BOOKMARK else ContractOperation.REMOVE_BOOKMARK,
                HTTP_OK,
                "$it in the answer to ${if (wanted) "PUT" else "DELETE"} of bookmark $id",
            )
        } ?: result
    }

    // Walks from the stored sync point, or makes a full reconciliation without one. A full walk is
    // followed by a delta walk from its new point, and the loop ends after a delta walk is
    // applied.
    private suspend fun synchronize() {
        val session = lock.withLock { sessionNow() } ?: return
        mutableSync.value = BookmarkSync.Running
        var cursor = lock.withLock { dao.sync()?.point }
        var expiredOnce = false
        var attempts = 0
        while (true) {
            // Every walk counts, including expired and resync retries, so the seventh attempt
            // fails the sync. A normal full sync uses two.
            if (++attempts > MAX_WALKS) {
                fail(
                    session,
                    ApiResult.ProtocolViolation(
                        HTTP_OK,
                        "Bookmarks: the walk never settled",
                        null,
                    ),
                )
                return
            }
            val started = tickets()
            when (val walk = walk(cursor)) {
                is Walk.Expired -> {
                    if (expiredOnce) {
                        fail(session, walk.failure)
                        return
                    }
                    // An expired page cursor gets one more walk from the same point.
                    expiredOnce = true
                }
                Walk.Resync -> {
                    // A resync demanded of a full walk cannot be met by dropping the cursor.
                    if (cursor == null) {
                        fail(
                            session,
                            ApiResult.ProtocolViolation(HTTP_GONE, "RESYNC_REQUIRED to a full reconciliation", null),
                        )
                        return
                    }
                    // Dropping the cursor makes the next walk a full reconciliation.
                    cursor = null
                }
                is Walk.Failed -> {
                    fail(session, walk.failure)
                    return
                }
                is Walk.Done -> {
                    // The walk is merged only if the session it started under is still current;
                    // otherwise synchronize stops without changing the state.
                    val applied = lock.withLock {
                        if (!isCurrent(session)) return@withLock false
                        apply(walk, cursor == null, started)
                        reconcile()
                        true
                    }
                    if (!applied) return
                    // A delta walk finished the sync. After a full walk, the loop continues from
                    // its point to pick up changes made since its snapshot.
                    if (cursor != null) {
                        mutableSync.value = BookmarkSync.Idle
                        return
                    }
                    cursor = walk.point
                }
            }
        }
    }

    private suspend fun fail(session: Session, failure: ApiResult.Failure) {
        // Network failures are not reported; they only mark the sync failed and due again.
        when (failure) {
            is ApiResult.NetworkFailure -> Unit
            else -> report("Bookmarks not synchronized: $failure", null)
        }
        // A failure from an old session does not overwrite the state of the new one. Offline, the
        // synchronization stays due, and the connection collector wakes the worker when the link returns.
        lock.withLock {
            if (!isCurrent(session)) return@withLock
            mutableSync.value = BookmarkSync.Failed(failure)
            if (failure is ApiResult.NetworkFailure) syncDue.value = true
        }
    }

    // Follows page cursors until nextCursor is null. The first page fixes the revision and epoch
    // that every later page must repeat.
    private suspend fun walk(since: BookmarkSyncPoint?): Walk {
        val pages = mutableListOf<BookmarkItem>()
        var fresh: BookmarkSyncPoint? = null
        var after: BookmarkCursor? = null
        while (true) {
            val page = when (val result = source.page(since, after)) {
                is ApiResult.Error -> when (result.error.code) {
                    ApiErrorCode.RESYNC_REQUIRED -> return Walk.Resync
                    ApiErrorCode.CURSOR_EXPIRED -> return Walk.Expired(result)
                    else -> return Walk.Failed(result)
                }
                is ApiResult.Failure -> return Walk.Failed(result)
                is ApiResult.Success -> result.value
            }
            // If the first page's epoch differs from the stored point's, the history was reset,
            // and the walk asks for a full reconciliation.
            if (fresh == null && since != null && page.epoch != since.epoch) return Walk.Resync

            val violation = page.violationOf(since?.revision, fresh)
            if (violation != null) {
                // The result is cast on the assumption that violations.violation returns a
                // Failure.
                val failure = violations.violation(
                    ContractOperation.LIST_BOOKMARKS,
                    HTTP_OK,
                    violation,
                ) as ApiResult.Failure
                return Walk.Failed(failure)
            }
            fresh = BookmarkSyncPoint(page.revision, page.epoch)
            pages += page.items
            after = page.nextCursor ?: return Walk.Done(pages, fresh)
        }
    }

    private suspend fun apply(done: Walk.Done, full: Boolean, started: Long) {
        // Duplicate items for a post collapse to the highest revision. Example: revisions 3 and 5
        // for one post keep revision 5.
        val latest = done.items.groupBy { it.postId }.mapValues { (_, versions) -> versions.maxBy { it.revision } }
        val newlyGone = buildList {
            database.write {
                val known = dao.all().associateBy { it.postId }
                for ((id, item) in latest) {
                    // Rows changed locally after the walk started keep their newer state.
                    if ((stamps[id] ?: NO_TICKET) > started) continue
                    val row = known[id]
                    if (item.deleted) {
                        // The server no longer has it, so only a pending add survives; a pending
                        // remove is already met, and write then deletes the row unless it is in
                        // flight.
                        row?.let { write(it.copy(bookmarked = false, wanted = it.wanted?.takeIf { wanted -> wanted })) }
                    } else {
                        // Collects posts the walk reports as newly gone, so their copies are
                        // dropped after the transaction.
                        if (item.gone && (row == null || !row.bookmarked || !row.gone)) add(id)
                        write(
                            BookmarkEntity(
                                postId = id,
                                bookmarked = true,
                                wanted = row?.wanted?.takeIf { wanted -> !wanted },
                                gone = item.gone,
                                bookmarkedAt = checkNotNull(item.bookmarkedAt).toEpochMilliseconds(),
                                title = item.post?.title ?: row?.title,
                                category = item.post?.category?.name ?: row?.category,
                            ),
                        )
                    }
                    stamps[id] = started
                }
                // In a full reconciliation, bookmarked rows the server did not list are taken off
                // unless stamped after the walk began.
                if (full) {
                    for (row in known.values) {
                        if (row.postId !in latest && row.bookmarked && (stamps[row.postId] ?: NO_TICKET) <= started) {
                            write(row.copy(bookmarked = false, wanted = row.wanted?.takeIf { wanted -> wanted }))
                        }
                    }
                }
                // The new sync point is stored in the same transaction as the merged rows.
                dao.upsertSync(BookmarkSyncEntity.of(done.point))
            }
        }
        for (id in newlyGone) copies.drop(id)
    }

    // Marks a post gone, only while signed in and only if a row exists for it.
    private suspend fun markGone(id: PostId) = lock.withLock {
        if (sessionNow() == null) return@withLock
        val row = dao.get(id) ?: return@withLock
        if (!row.gone) write(row.copy(gone = true))
    }

    // If explicitIds returns null, the copies are left as they are.
    private suspend fun reconcile() {
        val rows = dao.all()
        val keep = copies.explicitIds() ?: return
        for (row in rows) {
            // Each shown bookmark that is not gone and has a title and rubric keeps an explicit
            // copy; copies of other posts are released below.
            if (!row.shown || row.gone || row.postId in keep) continue
            val title = row.title ?: continue
            val category = row.category ?: continue
            copies.keep(
                id = row.postId,
                title = title,
                category = category,
            )
        }
        // Copies of posts whose rows are not shown or are gone, including posts with no row, are
        // released.
        val live = rows.mapNotNullTo(HashSet()) { row -> row.postId.takeIf { row.shown && !row.gone } }
        for (id in keep) if (id !in live) copies.release(id)
    }

    private suspend fun write(row: BookmarkEntity) {
        // A row is deleted once the server does not have the bookmark, no change is pending and no
        // request is out; otherwise it is upserted.
        if (!row.bookmarked && row.wanted == null && row.postId !in inFlight) {
            dao.delete(row.postId)
        } else {
            dao.upsert(row)
        }
    }

    private fun command(context: String, block: suspend () -> Unit) {
        // Starting undispatched makes the coroutine run in the caller until its first suspension,
        // so the lock is requested before the call returns.
        scope.launch(start = CoroutineStart.UNDISPATCHED) { lock.withLock { storing(context, block) } }
    }

    // Cancellation is rethrown, and any other exception is reported under context and turned into
    // null.
    private suspend fun <T> storing(context: String, block: suspend () -> T): T? =
        withContext(io) {
            try {
                block()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                report(context, e)
                null
            }
        }

    // Built from the epoch and the generation, so it changes on clear as well as on a new session.
    private fun sessionNow(): Session? = if (authState.value is AuthState.SignedIn) Session(epoch, sessionGeneration.value) else null

    private fun isCurrent(session: Session): Boolean = sessionNow() == session

    private val ApiResult.Failure.isTransient: Boolean
        get() = this is ApiResult.NetworkFailure ||
            this is ApiResult.Error && (error.code == ApiErrorCode.RATE_LIMITED || error.status >= SERVER_ERRORS)

    private fun BookmarkEntity.toBookmark(): Bookmark = Bookmark(
            postId = postId,
            title = title,
            category = category,
            gone = gone,
            pending = wanted != null,
            bookmarkedAt = Instant.fromEpochMilliseconds(bookmarkedAt),
        )

    private sealed interface Walk {
        data object Resync : Walk

        class Expired(val failure: ApiResult.Error) : Walk

        class Failed(val failure: ApiResult.Failure) : Walk

        class Done(val items: List<BookmarkItem>, val point: BookmarkSyncPoint) : Walk
    }

    private sealed interface Sent {
        data object All : Sent

        class Later(val failure: ApiResult.Failure) : Sent
    }

    // Equal only when both the local epoch and the session generation match.
    private data class Session(val epoch: Int, val generation: Long)

    private companion object {
        const val HTTP_OK = 200

        const val HTTP_GONE = 410

        const val SERVER_ERRORS = 500

        const val NO_TICKET = -1L

        /**
         * The limit on walks in one synchronize, counting expired and resync retries.
         */
        const val MAX_WALKS = 6

        /** The default delays between retries: 5 seconds doubling to the 10-minute cap. */
        val retryDelays: List<Duration> = (0..7).map(::defaultBookmarkRetryDelay)
    }
}

/** The retry delay for [attempt]: 5 seconds doubling to a 10-minute cap. */
fun defaultBookmarkRetryDelay(attempt: Int): Duration {
    // Example: attempt 0 gives 5 seconds and 3 gives 40; 7 gives 640, which is capped to 600. Any
    // attempt above 7 is treated as 7.
    val base = 5.toDuration(DurationUnit.SECONDS)
    val scale = 1 shl attempt.coerceAtMost(7)
    return (base * scale).coerceAtMost(10.toDuration(DurationUnit.MINUTES))
}

/**
 * The violation of the pagination contract in this [BookmarkPage], or null when it conforms:
 * the revision and epoch match [snapshot][BookmarkSyncPoint], the revision is not below [since],
 * and every [BookmarkItem] is in a valid form with a revision consistent with the page's own.
 */
internal fun BookmarkPage.violationOf(since: Int?, snapshot: BookmarkSyncPoint?): String? {
    // snapshot is the first page's point, so later pages must repeat its revision and epoch.
    if (snapshot != null && revision != snapshot.revision) {
        return "BookmarkPage.revision changed from ${snapshot.revision} to $revision"
    }
    if (snapshot != null && epoch != snapshot.epoch) {
        return "BookmarkPage.epoch changed from ${snapshot.epoch} to $epoch"
    }
    if (since != null && revision < since) return "BookmarkPage.revision $revision is below since $since"
    items.forEach { item ->
        val carriesState = item.gone || item.post != null || item.bookmarkedAt != null
        fun itemViolation(): String? = when {
            item.revision > revision ->
                "revision ${item.revision} is above the snapshot $revision"
            // A delta item must be newer than the cursor.
            since != null && item.revision <= since ->
                "revision ${item.revision} is not after since $since"
            // A full reconciliation lists only live bookmarks.
            item.deleted && since == null -> "a removed bookmark is in a full reconciliation"
            item.deleted && carriesState -> "a removed bookmark has a state"
            !item.deleted && item.bookmarkedAt == null -> "a live bookmark has no bookmarkedAt"
            !item.deleted && item.gone && item.post != null -> "a gone post has a card"
            !item.deleted && !item.gone && item.post == null -> "a live post has no card"
            item.post != null && item.post.id != item.postId ->
                "the card is of post ${item.post.id}"
            else -> null
        }
        itemViolation()?.let { return "BookmarkItem ${item.postId}: $it" }
    }
    return null
}
