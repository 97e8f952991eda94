package media.respawn.shared.profile

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import media.respawn.shared.api.models.PostCard
import media.respawn.shared.api.models.TestCard
import media.respawn.shared.api.models.UserComment
import media.respawn.shared.blocks.BlockLearning
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.CursorPage
import media.respawn.shared.net.RateLimitGate
import media.respawn.shared.paging.PagedList

/**
 * Loads one user's profile: the header plus paged posts, comments and tests.
 * All requests go through [source] and share one [RateLimitGate]; a loaded
 * header also teaches [BlockLearning] the viewer's block state.
 */
public class ProfileRepository(
    public val username: String,
    private val source: ProfileSource,
    private val blocks: BlockLearning,
    private val scope: CoroutineScope,
) {
    private val mutableHeader = MutableStateFlow<ProfileLoad>(ProfileLoad.Loading)

    /** The header load state, collected by the ViewModel. */
    public val header: StateFlow<ProfileLoad> = mutableHeader.asStateFlow()

    /**
     * One gate serves the header and all three lists, so their requests are limited together
     * rather than per list.
     */
    private val gate = RateLimitGate(scope)

    public val posts: PagedList<PostCard> =
        PagedList(
            scope = scope,
            gate = gate,
            idOf = PostCard::id,
            fetch = { cursor -> pages(source.posts(username, cursor)) { CursorPage(it.items, it.nextCursor) } },
        )

    public val comments: PagedList<UserComment> =
        PagedList(
            scope = scope,
            gate = gate,
            idOf = UserComment::id,
            fetch = { cursor -> pages(source.comments(username, cursor)) { CursorPage(it.items, it.nextCursor) } },
        )

    public val tests: PagedList<TestCard> =
        PagedList(
            scope = scope,
            gate = gate,
            idOf = TestCard::id,
            fetch = { cursor -> pages(source.tests(username, cursor)) { CursorPage(it.items, it.nextCursor) } },
        )

    private var started = false

    /** Starts the header load. Only the first call has any effect. */
    public fun start() {
        if (started) return
        // Set before loading so a repeated start() cannot launch a second header load.
        started = true
        loadHeader()
    }

    /** Reloads a failed header unless a load is still running, and retries each list. */
    public fun retry() {
        // A header that is Loading or Loaded is left alone, and a null headerJob counts as not
        // running. The lists are retried either way.
        if (mutableHeader.value is ProfileLoad.Failed && headerJob?.isActive != true) loadHeader()
        posts.retry()
        comments.retry()
        tests.retry()
    }

    /** A parked profile comes back the moment the network does. */
    public fun onNetworkAvailable() {
        retry()
    }

    /** Re-fetches everything in place: a loaded header stays on screen
     * while it reloads, and the lists reload behind their values. */
    public fun refresh() {
        // Before start() nothing has loaded, so there is nothing to refresh.
        if (!started) return
        // headerJob is replaced next, so the previous load is cancelled rather than left running
        // untracked.
        headerJob?.cancel()
        loadHeader(keepShown = true)
        posts.reload()
        comments.reload()
        tests.reload()
    }

    /** Reloads the header from scratch and restarts every list. */
    public fun reloadForReader() {
        if (!started) return
        headerJob?.cancel()
        loadHeader()
        posts.restart()
        comments.restart()
        tests.restart()
    }

    /**
     * Null until the first load, and replaced by each loadHeader call.
     */
    private var headerJob: Job? = null

    /**
     * Fetches the header through the gate. The header is reset to Loading unless
     * [keepShown] is set and a loaded header is already showing.
     */
    private fun loadHeader(keepShown: Boolean = false) {
        // With keepShown, only a Loaded header stays on screen. A Failed or Loading header still
        // becomes Loading.
        if (!keepShown || mutableHeader.value !is ProfileLoad.Loaded) mutableHeader.value = ProfileLoad.Loading
        headerJob =
            scope.launch {
                // Take the block-learning ticket before the round trip.
                val ticket = blocks.ticket()
                mutableHeader.value =
                    when (val header = gate.call { source.profile(username) }) {
                        is ApiResult.Success -> {
                            // A null viewer teaches nothing. Otherwise the block state is learned
                            // under the ticket taken before the request.
                            header.value.viewer?.let { blocks.learn(header.value.id, it.blocked, ticket) }
                            ProfileLoad.Loaded(header.value)
                        }

                        is ApiResult.Failure -> ProfileLoad.Failed(header)
                    }
            }
    }

    /** Maps a successful payload to a [CursorPage]; failures pass through unchanged. */
    private fun <P, T> pages(
        result: ApiResult<out P>,
        page: (P) -> CursorPage<T>,
    ): ApiResult<CursorPage<T>> =
        when (result) {
            is ApiResult.Success -> ApiResult.Success(page(result.value))
            is ApiResult.Failure -> result
        }
}
