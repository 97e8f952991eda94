package media.respawn.shared.comments

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import media.respawn.shared.api.CommentStateId
import media.respawn.shared.api.models.Comment
import media.respawn.shared.api.models.CommentContext
import media.respawn.shared.api.models.CommentThread
import media.respawn.shared.api.models.CommentViewer
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.CursorPage
import media.respawn.shared.net.RateLimitGate
import media.respawn.shared.paging.ContinuedLoad
import media.respawn.shared.paging.ContinuedPages
import media.respawn.shared.paging.PagedListFailure
import media.respawn.shared.paging.PagedListStage
import media.respawn.shared.participation.CommentVotes

/** The thread's own comment, without its loaded replies. */
fun CommentThread.withoutReplies() = Comment(
    id,
    parentId,
    state,
    author,
    content,
    attachment,
    createdAt,
    editedAt,
    stats,
    revision,
    viewer,
    repliesCount,
)

/**
 * Depth-first: a branch is checked before its replies, so the first match in tree order wins.
 * Returns null when the id is absent at every depth.
 */
internal fun List<CommentBranch>.find(id: String): CommentBranch? {
    for (branch in this) {
        if (branch.id == id) return branch
        branch.replies.find(id)?.let { return it }
    }
    return null
}

/**
 * Every level is rebuilt, matching or not; a matched branch is passed whole to change, and its own
 * replies are not searched further.
 */
internal fun List<CommentBranch>.updated(
    id: String,
    change: (CommentBranch) -> CommentBranch,
): List<CommentBranch> = map { branch ->
    if (branch.id == id) change(branch)
    else branch.copy(replies = branch.replies.updated(id, change))
}

internal fun List<CommentBranch>.without(id: String): List<CommentBranch> {
    val out = ArrayList<CommentBranch>()
    for (branch in this) {
        when {
            // Dropping the branch here also drops its whole reply subtree.
            branch.id == id -> Unit
            // find scans the full subtree, so removal reaches any depth. Example: a parent with
            // repliesCount 3 losing a direct reply shows 2; a count of 0 stays 0.
            branch.replies.find(id) != null -> {
                val replies = branch.replies.without(id)
                // Only lower the replies count when a direct reply was removed here.
                val lossesOne = replies.size < branch.replies.size
                out += branch.copy(
                    comment =
                        if (lossesOne) {
                            branch.comment.copy(
                                repliesCount = (branch.comment.repliesCount - 1).coerceAtLeast(0),
                            )
                        } else {
                            branch.comment
                        },
                    replies = replies,
                )
            }
            else -> out += branch
        }
    }
    return out
}

/**
 * A deleted placeholder that keeps the comment's place in the tree: the
 * author, content and attachment are cleared and the viewer's relationship
 * is reset.
 */
internal fun Comment.stub(): Comment =
    copy(
        state = CommentStateId.Deleted.raw,
        author = null,
        content = "",
        attachment = null,
        viewer = viewer?.let {
            // Only a present viewer is reset; a null viewer stays null.
            CommentViewer(null, null, false, false)
        },
    )

/** Every branch, at any depth, whose replies failed to load. */
internal fun List<CommentBranch>.failedReplies(): List<CommentBranch> =
    flatMap { branch ->
        (if (branch.repliesFailure != null) listOf(branch) else emptyList()) +
            branch.replies.failedReplies()
    }

/**
 * Loads the comment tree of one [target].
 *
 * Every method returns at once and schedules its work on [scope]; calls are
 * applied one at a time, in arrival order.
 */
public class CommentsRepository(
    public val target: CommentsTarget,
    private val source: CommentSource,
    private val votes: CommentVotes,
    private val scope: CoroutineScope,
    focus: CommentFocus? = null,
) {
    private val gate = RateLimitGate(scope)

    /** Serializes commands and the handling of loaded pages. */
    private val lock = Mutex()

    /** Cursor of further replies of a branch, by branch id, taken from the thread they came with. */
    private val repliesFrom = mutableMapOf<String, String>()

    /** Reply pages of each opened branch, by branch id. */
    internal val replyPages = mutableMapOf<String, ContinuedPages<Comment>>()

    /**
     * Running reply load per branch id.
     */
    internal val replyJobs = mutableMapOf<String, Job>()

    /** Total the last page of roots reported. */
    internal var lastTotal: Int? = null

    /**
     * Null until start. A result is applied only while its pages are still these.
     */
    internal var roots: ContinuedPages<CommentThread>? = null

    /**
     * Null while no roots page is loading.
     */
    internal var rootsJob: Job? = null

    /** Id of the focused root, kept when the roots start over. */
    internal var pinnedRoot: String? = null

    private val mutableState: MutableStateFlow<CommentThreadState>
    public val state: StateFlow<CommentThreadState>

    init {
        // This runs threadBranch, so a cursor for more replies of the focused comment is kept
        // before any page loads.
        val seed = focus?.context?.let(::focusBranch)
        if (focus != null) {
            val context = focus.context
            // Seeds vote state with every comment the focus shows, under the ticket that came with
            // it.
            votes.learn(
                context.ancestors + context.comment.withoutReplies() +
                    context.comment.replies.items,
                focus.ticket,
            )
        }
        // The focus branch survives the first startOver and is skipped when its thread arrives in
        // a page.
        pinnedRoot = seed?.id
        mutableState = MutableStateFlow(
            CommentThreadState(
                sort = CommentSort.New,
                branches = listOfNotNull(seed),
                highlighted = focus?.context?.comment?.id,
                total = null,
                endReached = false,
                loading = null,
                failure = null,
                revision = 0L,
            ),
        )
        state = mutableState.asStateFlow()
    }

    /** Loads the first page. Does nothing when called again. */
    public fun start(): Unit = command {
        if (roots == null) startOver()
    }

    public fun loadMore(): Unit = command {
        val pages = roots ?: return@command
        // Only one roots load at a time; a non-null rootsJob means one is running.
        if (rootsJob == null && !state.value.endReached) load(PagedListStage.More, pages)
    }

    /** Reloads the thread in [sort]. A no-op when it is the sort already in use and loading has started. */
    public fun changeSort(sort: CommentSort): Unit = command {
        if (sort == state.value.sort && roots != null) return@command
        dropAll()
        mutableState.value = state.value.copy(sort = sort, branches = emptyList(), highlighted = null)
        startOver()
    }

    /** Loads the next page of replies to [id], wherever the branch hangs. */
    public fun loadReplies(id: String): Unit = command {
        val branch = state.value.branches.find(id) ?: return@command
        if (branch.canLoadReplies) loadRepliesOf(branch)
    }

    /**
     * Retries what failed: the page of threads and the replies of every branch
     * whose replies failed to load.
     */
    public fun retry(): Unit = command {
        // A failed first page or refresh starts over, and a failed later page is fetched again
        // from the same pages.
        when (state.value.failure?.stage) {
            PagedListStage.First, PagedListStage.Refresh -> startOver()
            PagedListStage.More -> {
                val pages = roots
                if (pages != null && rootsJob == null) load(PagedListStage.More, pages)
            }

            null -> {}
        }
        // Reply failures are retried whatever the roots' failure was, even when there was none.
        state.value.branches.failedReplies().forEach { loadRepliesOf(it) }
    }

    /**
     * Same as retry.
     */
    public fun onNetworkAvailable(): Unit = retry()

    /** Drops everything loaded so far and loads the first page again. */
    public fun reload(): Unit = command {
        dropAll()
        mutableState.value = state.value.copy(branches = emptyList(), highlighted = null)
        startOver()
    }

    /**
     * Adds a new comment: as a root when it has no parent, otherwise as a reply
     * of its parent.
     */
    public fun added(comment: Comment): Unit = command {
        // A comment already in the tree, at any depth, is ignored, so a repeated notice adds it
        // once.
        if (state.value.branches.find(comment.id) != null) return@command
        val branch = replyBranch(comment)
        val parent = comment.parentId
        mutableState.value = state.value.copy(
            branches = parent?.let {
                state.value.branches.updated(it) { branch2 ->
                    branch2.copy(
                        comment = branch2.comment.copy(repliesCount = branch2.comment.repliesCount + 1),
                        replies = branch2.replies + branch,
                    )
                }
            }
                ?: listOf(branch) + state.value.branches,
            total = state.value.total?.plus(1),
        )
    }

    /**
     * Replies of the branch are kept.
     */
    public fun replaced(comment: Comment): Unit = command {
        update(comment.id) { it.copy(comment = comment) }
    }

    /**
     * A comment is gone. Without any replies its branch is dropped; otherwise
     * the comment stays as a stub so its replies keep their place.
     */
    public fun removed(id: String): Unit = command {
        val branch = state.value.branches.find(id) ?: return@command
        // Dropped only when no replies are loaded and none are counted, e.g. repliesCount 0. A
        // reply that exists but is not yet loaded still keeps a stub.
        mutableState.value = if (branch.replies.isEmpty() && branch.comment.repliesCount <= 0) {
            state.value.copy(
                branches = state.value.branches.without(id),
                total = state.value.total?.minus(1),
            )
        } else {
            state.value.copy(
                branches = state.value.branches.updated(id) { it.copy(comment = it.comment.stub()) },
            )
        }
    }

    /** Marks the comment [id] as no longer editable by the viewer. */
    public fun editClosed(id: String): Unit = command {
        // A comment without viewer data keeps none.
        update(id) { branch ->
            branch.copy(comment = branch.comment.copy(viewer = branch.comment.viewer?.copy(canEdit = false)))
        }
    }

    private fun command(block: suspend () -> Unit) {
        // Starting undispatched makes each call queue on the mutex before returning, and the mutex
        // grants the lock first come, first served. This keeps commands in call order.
        scope.launch(start = CoroutineStart.UNDISPATCHED) { lock.withLock { block() } }
    }

    /**
     * Cancels every running load and forgets the reply pages, the reply
     * cursors and the pinned root.
     */
    internal fun dropAll() {
        rootsJob?.cancel()
        rootsJob = null
        replyJobs.values.forEach(Job::cancel)
        replyJobs.clear()
        replyPages.clear()
        repliesFrom.clear()
        // Without a pinned root, the next startOver drops the focus branch as well.
        pinnedRoot = null
    }

    /**
     * Starts the roots over in the current sort, keeping only the pinned root.
     */
    internal fun startOver() {
        val sort = state.value.sort
        val pages = ContinuedPages(
            shown = emptyList(),
            continueFrom = null,
            idOf = CommentThread::id,
            fetch = { from ->
                val since = votes.ticket()
                gate.call { source.threads(target, sort, from) }.pages { page ->
                    lastTotal = page.total
                    votes.learn(page.items.flatMap { listOf(it.withoutReplies()) + it.replies.items }, since)
                    CursorPage(page.items, page.nextCursor)
                }
            },
        )
        roots = pages
        // Only the pinned root stays, and a stale end or failure is cleared.
        mutableState.value = state.value.copy(
            branches = state.value.branches.filter { it.id == pinnedRoot },
            endReached = false,
            failure = null,
        )
        load(PagedListStage.First, pages)
    }

    /** Loads the next page of [of] into the roots, unless the roots were replaced meanwhile. */
    private fun load(stage: PagedListStage, of: ContinuedPages<CommentThread>) {
        mutableState.value = state.value.copy(loading = stage, failure = null)
        // The page is fetched outside the lock so commands keep running during the request. Only
        // the result is applied under the lock.
        rootsJob = scope.launch {
            val load = of.loadNext()
            lock.withLock {
                // The roots were replaced by a restart meanwhile, so the result is dropped.
                // rootsJob is left alone because it now belongs to the newer load.
                if (roots !== of) return@launch
                rootsJob = null
                val before = state.value
                // Only page results bump revision; local edits from commands keep it.
                mutableState.value = when (load) {
                    is ContinuedLoad.Appended -> before.copy(
                        branches = before.branches + load.items
                            .filter { it.id != pinnedRoot && before.branches.find(it.id) == null }
                            .map { thread ->
                                threadBranch(thread)
                            },
                        total = lastTotal,
                        endReached = load.endReached,
                        loading = null,
                        revision = before.revision + 1,
                    )

                    is ContinuedLoad.Failed -> before.copy(
                        loading = null,
                        failure = PagedListFailure(stage, load.failure),
                        revision = before.revision + 1,
                    )
                }
            }
        }
    }

    /**
     * Appends the next page of [branch]'s replies, unless one is already
     * loading.
     */
    private fun loadRepliesOf(branch: CommentBranch) {
        val id = branch.id
        // At most one reply load per branch; a key in replyJobs means a load is running.
        if (replyJobs.containsKey(id)) return
        // Pages are created once per opened branch and seeded with the replies shown so far. The
        // seeded ids make later pages skip them.
        val pages = replyPages.getOrPut(id) {
            ContinuedPages(
                // Continues after the replies already shown, from the cursor
                // [threadBranch] kept.
                shown = branch.replies.map { it.comment },
                continueFrom = repliesFrom[id],
                idOf = Comment::id,
                fetch = { from ->
                    val since = votes.ticket()
                    gate.call { source.replies(id, from) }.pages { page ->
                        votes.learn(page.items, since)
                        CursorPage(page.items, page.nextCursor)
                    }
                },
            )
        }
        // The flag is cleared only when the result is applied, and a stale result never clears it.
        update(id) { it.copy(repliesLoading = true, repliesFailure = null) }
        replyJobs[id] = scope.launch {
            val load = pages.loadNext()
            lock.withLock {
                // Ignored when the branch's pages were dropped meanwhile.
                if (replyPages[id] !== pages) return@launch
                replyJobs.remove(id)
                update(id) { current ->
                    when (load) {
                        is ContinuedLoad.Appended -> {
                            // Replies already shown, such as those bundled with
                            // the thread, are not added twice.
                            val present = current.replies.mapTo(mutableSetOf()) { it.id }
                            current.copy(
                                replies = current.replies + load.items.filter { it.id !in present }
                                    .map { replyBranch(it) },
                                moreReplies = !load.endReached,
                                repliesLoading = false,
                            )
                        }

                        is ContinuedLoad.Failed -> current.copy(
                            repliesLoading = false,
                            repliesFailure = load.failure,
                        )
                    }
                }
            }
        }
    }

    /** Updates the branch [id] wherever it hangs. */
    internal fun update(id: String, change: (CommentBranch) -> CommentBranch) {
        mutableState.value = state.value.copy(branches = state.value.branches.updated(id, change))
    }

    /** A root branch with the replies bundled in [thread]. */
    internal fun threadBranch(thread: CommentThread): CommentBranch {
        // Further replies start at this cursor.
        thread.replies.nextCursor?.let { repliesFrom[thread.id] = it }
        // More replies can be loaded only when the thread came with a cursor for them.
        return CommentBranch(
            comment = thread.withoutReplies(),
            replies = thread.replies.items.map { replyBranch(it) },
            moreReplies = thread.replies.nextCursor != null,
            repliesLoading = false,
            repliesFailure = null,
        )
    }

    /**
     * The focused comment nested under its ancestors, outermost ancestor first.
     */
    private fun focusBranch(focus: CommentContext): CommentBranch =
        focus.ancestors.foldRight(threadBranch(focus.comment)) { ancestor, inner ->
            CommentBranch(
                comment = ancestor,
                replies = listOf(inner),
                moreReplies = ancestor.repliesCount > 1,
                repliesLoading = false,
                repliesFailure = null,
            )
        }

    /**
     * A reply starts with none loaded, and loading is offered when it counts any.
     */
    internal fun replyBranch(reply: Comment): CommentBranch = CommentBranch(
        comment = reply,
        replies = emptyList(),
        moreReplies = reply.repliesCount > 0,
        repliesLoading = false,
        repliesFailure = null,
    )

    /**
     * Failures pass through unchanged; only a success is turned into a cursor page.
     */
    private inline fun <P, T> ApiResult<P>.pages(page: (P) -> CursorPage<T>): ApiResult<CursorPage<T>> =
        when (this) {
            is ApiResult.Success -> ApiResult.Success(page(value))
            is ApiResult.Failure -> this
        }
}
