package media.respawn.app.navigation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.serialization.Serializable
import media.respawn.app.ui.editor.post.PostEditorPlace
import media.respawn.app.ui.editor.publish.AfterPublish
import media.respawn.shared.analytics.ArticleOpenSource
import media.respawn.shared.article.ArticleTrail

/**
 * The back-stack navigator: one stack per top-level tab, each starting at the tab's root,
 * and the tab currently on screen.
 *
 * It is saved and restored as a value through [AppNavigatorSerializer].
 *
 * @param currentTab the tab on screen
 */
@Serializable(with = AppNavigatorSerializer::class)
class AppNavigator private constructor(
    private val stacks: Map<TopLevelTab, SnapshotStateList<AppRoute>>,
    currentTab: TopLevelTab,
) {
    /** The tab on screen. Changing it never touches any tab's stack. */
    var currentTab: TopLevelTab by mutableStateOf(currentTab)
        private set

    /** Place the post editor should show next, cleared by [postEditorPlaceShown]. */
    var postEditorPlace: PostEditorPlace? by mutableStateOf(null)
        private set

    /** Screens that left the stacks, waiting to be read from [dropped]. Unbounded, so sending never suspends. */
    private val droppedRoutes = Channel<DetailRoute>(Channel.UNLIMITED)

    /**
     * Draft editors whose routes carry no draft id, paired with the id of the draft they
     * opened. An entry is kept while its route instance is still on some stack.
     */
    private val openedDrafts: MutableList<Pair<PostEditorRoute, String>> = mutableListOf()

    /** Sources of every opened article, waiting to be read from [articlesOpened]. */
    private val openedArticles = Channel<ArticleOpenSource>(Channel.UNLIMITED)

    /** A stack holding only its root for every tab, the start tab on screen. */
    constructor() : this(
        stacks = TopLevelTab.entries.associateWith { tab -> mutableStateListOf(tab.root) },
        currentTab = TopLevelTab.Start,
    )

    /**
     * Every screen that left the stacks, in the order it left. A draft editor is reported
     * as the editor of its draft id.
     */
    val dropped: ReceiveChannel<DetailRoute> = droppedRoutes

    /** The source of every article opened, in the order they were opened. */
    val articlesOpened: ReceiveChannel<ArticleOpenSource> = openedArticles

    /** The route on top of the visible tab's stack -- what's on screen. */
    val top: AppRoute
        get() = stacks.getValue(currentTab).last()

    /** Whether any stack holds a screen of the draft [localId]. */
    fun holdsDraft(localId: String): Boolean = stacks.values.any { stack -> stack.any { route -> draftOf(route) == localId } }

    /**
     * Records that the editor of [route] opened the draft [localId]. An editor that is no
     * longer on any stack is reported as dropped right away.
     */
    fun draftOpened(
        route: PostEditorRoute,
        localId: String,
    ) {
        // A route carrying its own draft id may only report that same id; a route without one may
        // report any.
        val opened = route.localId
        require(opened == null || opened == localId) {
            "The editor of the draft $opened opened $localId"
        }
        // Forget this route's earlier entry and every editor that already left the stacks.
        openedDrafts.removeAll { (holder, _) -> holder === route || !isOnStack(holder) }
        // The editor left before its draft was known, so the drop reported it without an id. It is
        // reported again here under the draft id.
        if (!isOnStack(route)) {
            drop(listOf(PostEditorRoute(post = EditedPost.Draft(localId))))
        } else if (route.localId == null) {
            openedDrafts += route to localId
        }
    }

    /** The tabs to show: the start tab alone, or the start tab and the current one. */
    val visibleTabs: List<TopLevelTab>
        get() = if (currentTab == TopLevelTab.Start) listOf(currentTab) else listOf(TopLevelTab.Start, currentTab)

    /** A snapshot of [tab]'s stack, its root first. */
    fun backStack(tab: TopLevelTab): List<AppRoute> = stacks.getValue(tab).toList()

    /**
     * Switch the shown tab. Selecting the current tab pops its stack to its root; any other
     * tab keeps the place it was left at.
     */
    fun selectTab(tab: TopLevelTab) {
        // Reselecting the shown tab pops it to its root, reporting every popped screen.
        if (tab == currentTab) {
            popToRoot(tab)
        } else {
            currentTab = tab
        }
    }

    /** Show [tab] at its root, wherever it was left. */
    fun openRoot(tab: TopLevelTab) {
        currentTab = tab
        popToRoot(tab)
    }

    /** Pop the current tab to its root and show the start tab at its root. */
    fun restartAtStart() {
        // When the current tab is the start tab, the second pop finds only the root and does
        // nothing.
        popToRoot(currentTab)
        openRoot(TopLevelTab.Start)
    }

    /** Open a screen on top of the visible tab, optionally with [under] pushed beneath it. */
    fun navigate(
        route: DetailRoute,
        under: DetailRoute? = null,
    ) {
        // [under] goes in first so [route] ends on top.
        with(stacks.getValue(currentTab)) {
            if (under != null) add(under)
            add(route)
        }
        opened(route)
    }

    /** Show [tab] at its root and open [route] on it, optionally over [under]. */
    fun openFromLink(
        tab: TopLevelTab,
        route: DetailRoute,
        under: DetailRoute? = null,
    ) {
        // Popping first makes [route] (or [under]) sit directly above the root, and the old
        // screens are reported before the new one opens.
        currentTab = tab
        popToRoot(tab)
        navigate(route, under)
    }

    /** Replace the article on top of the visible tab with the next one along [trail]. */
    fun openNextArticle(trail: ArticleTrail) {
        val stack = stacks.getValue(currentTab)
        val top = stack.last()
        check(top is ArticleRoute) { "The next article continues an article, not $top" }
        // An article without a chain starts one at its own ref.
        val chain = top.chain?.next(trail) ?: ArticleChain.startingAt(top.ref, trail)
        val route =
            ArticleRoute(
                ref = chain.currentRef,
                source = ArticleOpenSource.Next,
                chain = chain,
            )
        // The top is swapped in place, so the stack does not grow as the reader moves along the
        // trail.
        stack[stack.lastIndex] = route
        opened(route)
    }

    /** Replace the screen on top of the visible tab; the tab's root cannot be replaced. */
    fun replace(route: DetailRoute) {
        val stack = stacks.getValue(currentTab)
        // Everything above the root is a `DetailRoute`, so with more than one entry the cast below
        // holds.
        check(stack.size > 1) { "The root of $currentTab cannot be replaced" }
        val old = stack.last() as DetailRoute
        // The old screen leaves the stack before `drop`, so the draft entry cleanup sees it as
        // gone.
        stack[stack.lastIndex] = route
        drop(listOf(old))
        opened(route)
    }

    /** Pop every auth flow screen off the top of the visible tab. */
    fun finishAuthFlow() = popWhile { it is AuthFlowRoute }

    /** Open the versions of the draft [localId] unless they are already on top. */
    fun openPostVersions(localId: String) {
        val target = PostVersionsRoute(localId)
        // Skips a duplicate push when an equal versions screen is already on top.
        if (top != target) navigate(target)
    }

    /**
     * Pop the visible tab down to the nearest post editor and ask it to show [place].
     * Fails when the tab holds no post editor.
     */
    fun returnToPostEditor(place: PostEditorPlace? = null) {
        val stack = stacks.getValue(currentTab)
        // Without this check the loop would empty the stack, and `last()` would throw
        // `NoSuchElementException`.
        check(stack.any { it is PostEditorRoute }) { "No post editor under ${stack.last()}" }
        popWhile { it !is PostEditorRoute }
        // Set after popping, so the place is read by the editor that is now on top.
        postEditorPlace = place
    }

    /** Clear [postEditorPlace] once the editor has shown it. */
    fun postEditorPlaceShown() {
        postEditorPlace = null
    }

    /** Pop the post flow off the visible tab and continue as [next] asks. */
    fun finishPostFlow(next: AfterPublish) {
        // Fails before popping anything, so a wrong call leaves the stack as it was.
        check(top is PostFlowRoute) { "No post editor's flow on top of $currentTab" }
        popWhile { it is PostFlowRoute }
        when (next) {
            AfterPublish.Close -> {}
            AfterPublish.WriteAnother -> navigate(PostEditorRoute(post = EditedPost.New))
            // Avoids stacking a second works screen on top of one already shown.
            AfterPublish.Works -> if (top != WorksRoute) navigate(WorksRoute)
        }
    }

    /** [finishPostFlow], then open [route]. */
    fun finishPostFlowAt(route: DetailRoute) {
        // The flow is popped first, so [route] opens where the post flow began.
        finishPostFlow(AfterPublish.Close)
        navigate(route)
    }

    /**
     * Go back one level: an article with a previous one steps back to it, any other screen
     * is popped, and a tab at its root returns to the start tab.
     *
     * @return `false` when the start tab is already at its root
     */
    fun goBack(): Boolean =
        with(stacks.getValue(currentTab)) {
            if (size > 1) {
                // An article with a previous one is swapped in place, so the stack keeps its size.
                // Only other screens are popped.
                val trail = (last() as? ArticleRoute)?.previous
                val last = lastIndex
                if (trail != null) this[last] = trail else this@AppNavigator.drop(listOf(removeAt(last) as DetailRoute))
                true
            } else if (currentTab != TopLevelTab.Start) {
                currentTab = TopLevelTab.Start
                true
            } else {
                false
            }
        }

    /** Clear everything above the tab's root, reporting the screens in the order they are popped. */
    private fun popToRoot(tab: TopLevelTab) {
        val stack = stacks.getValue(tab)
        // With only the root there is nothing to pop or report.
        if (stack.size == 1) return
        // `subList` is a view, so the screens are copied out before the range is removed.
        val popped = stack.subList(1, stack.size).map { (it as DetailRoute) }
        stack.removeRange(1, stack.size)
        // Reversed so the top leaves first. For root, A, B the report is B then A.
        drop(popped.asReversed())
    }

    /** Pop the visible tab while [predicate] holds for its top, never its root. */
    private fun popWhile(predicate: (AppRoute) -> Boolean) {
        val stack = stacks.getValue(currentTab)
        val popped = mutableListOf<DetailRoute>()
        // The `size > 1` guard keeps the root even when [predicate] matches it.
        while (stack.size > 1 && predicate(stack.last())) popped += stack.removeAt(stack.lastIndex) as DetailRoute
        drop(popped)
    }

    /** Report an opened article's source to [articlesOpened]. */
    private fun opened(route: DetailRoute) {
        if (route is ArticleRoute) {
            // `trySend` on an unlimited channel fails only once the channel is closed.
            val sent = openedArticles.trySend(route.source)
            check(sent.isSuccess) { "Opened article $route was not sent" }
        }
    }

    /** Report [screens] to [dropped], draft editors as the editor of their draft id. */
    private fun drop(screens: List<DetailRoute>) {
        // Draft ids are looked up before the cleanup below removes the entries of these same
        // screens.
        val leavers = screens.map { screen -> openedDraftOf(screen)?.let { PostEditorRoute(post = EditedPost.Draft(it)) } ?: screen }
        // Screens just popped are off every stack, so their entries go here.
        openedDrafts.removeAll { (holder, _) -> !isOnStack(holder) }
        leavers.forEach { screen ->
            check(droppedRoutes.trySend(screen).isSuccess) { "Dropped screen $screen was not sent" }
        }
    }

    /** The draft id [route] edits, from the route itself or from [openedDrafts]. */
    private fun draftOf(route: AppRoute): String? = (route as? PostFlowRoute)?.localId ?: openedDraftOf(route)

    /** The draft id recorded for this exact route instance. */
    private fun openedDraftOf(route: AppRoute): String? = openedDrafts.firstOrNull { (instance, _) -> instance === route }?.second

    /** Whether any stack holds this exact route instance. */
    private fun isOnStack(route: AppRoute): Boolean = stacks.values.any { stack -> stack.any { screen -> screen === route } }

    /** The navigator as a serializable value. */
    internal fun toState(): NavigatorState =
        NavigatorState(
            currentTab = currentTab,
            stacks = TopLevelTab.entries.map { tab -> TabStack(tab, stacks.getValue(tab).toList()) },
        )

    companion object {
        /** Rebuild a navigator from [state], rejecting states that break the navigator's invariants. */
        fun restore(state: NavigatorState): AppNavigator {
            val byTab = state.stacks.associateBy { stack -> stack.tab }
            // `associateBy` keeps one stack per tab, so a smaller map means a tab was repeated.
            require(byTab.size == state.stacks.size) { "Duplicate tab in saved navigator state" }
            // Every tab must be present, because `stacks.getValue` would throw for a missing one.
            require(byTab.keys == TopLevelTab.entries.toSet()) { "Saved navigator state has tabs ${byTab.keys}, expected ${TopLevelTab.entries}" }
            return AppNavigator(
                stacks =
                    byTab.mapValues { (tab, stack) ->
                        require(stack.routes.firstOrNull() == tab.root) { "Saved stack of $tab does not start at its root" }
                        // Only detail screens may sit above a tab's root.
                        stack.routes.drop(1).forEach { route ->
                            require(route is DetailRoute) { "Saved stack of $tab has a nested tab root" }
                        }
                        // Copied into a snapshot list, so later pushes and pops are observed by
                        // Compose.
                        mutableStateListOf(*stack.routes.toTypedArray())
                    },
                currentTab = state.currentTab,
            )
        }
    }
}
