/*
 * Shows an author's works as a set of counted tabs, backed by a works object that is built from
 * the environment and lives in the screen's coroutine scope. WorksScreen owns the passing UI
 * state: the selected tab, the create sheet, the row awaiting delete confirmation and the row
 * whose pin sheet is open. It sends user actions either into the works object or out to the
 * caller. WorksContent and WorksTabs turn the current WorksState into a top bar, a tab row, a
 * banner and one of four bodies: a load failure, skeleton cards, an empty state or the paged list.
 * Notices from the state and pin results share one snackbar host, and each notice is cleared only
 * after its snackbar has finished.
 */
package media.respawn.app.ui.works

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import kotlin.time.Clock
import kotlin.time.Instant
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.EmptyState
import media.respawn.app.ui.components.RespawnBanner
import media.respawn.app.ui.components.RespawnConfirmDialog
import media.respawn.app.ui.components.RespawnFab
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.SkeletonContainer
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.components.TopBarNavigation
import media.respawn.app.ui.feed.CreateSheet
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.profile.ProfilePinSheet
import media.respawn.app.ui.search.CountedTab
import media.respawn.app.ui.search.LoadMoreNearEnd
import media.respawn.app.ui.search.MoreFooter
import media.respawn.app.ui.search.SearchTabRow
import media.respawn.app.ui.taxonomy.LoadFailedState
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.authoring.AuthorWork
import media.respawn.shared.authoring.WorkListState
import media.respawn.shared.authoring.WorkRemoval
import media.respawn.shared.authoring.WorkTab
import media.respawn.shared.authoring.WorksState
import media.respawn.shared.authoring.test.TestType
import media.respawn.shared.paging.PagedListStage

/**
 * Number of placeholder cards drawn while a tab's first page is loading.
 */
private const val SKELETON_ROWS = 4

@Composable
fun WorksScreen(
    environment: WorksEnvironment,
    onBack: () -> Unit,
    onOpen: (AuthorWork) -> Unit,
    onOpenOnSite: (String) -> Unit,
    onCreatePost: () -> Unit,
    onCreateTest: (TestType) -> Unit
) {
    // The works are rebuilt with the environment and live in this screen's coroutine scope.
    val scope = rememberCoroutineScope()
    val dependency = remember(environment, scope) { environment.works(scope) }
    // Tells the works each time the screen resumes.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { dependency.onShown() }
    // Every read of screen.value below subscribes this composition, so each new WorksState
    // recomposes the screen.
    val screen = dependency.state.collectAsState()

    // The tab and the create sheet flag use rememberSaveable, so they survive recreation. The
    // pending delete and the pin target use plain remember and start out null again after
    // recreation.
    val tab = rememberSaveable { mutableStateOf(WorkTab.Drafts) }
    val pendingDelete = remember { mutableStateOf<AuthorWork?>(null) }
    val createSheet = rememberSaveable { mutableStateOf(false) }
    val pinTarget = remember { mutableStateOf<AuthorWork?>(null) }
    val snackbars = remember { SnackbarHostState() }
    // Holds a string resource id, not text. The text is resolved during composition because
    // stringResource cannot be called from the onChanged callback.
    val pinNoticeRes = remember { mutableStateOf<Int?>(null) }
    val unpinnedToast = pinNoticeRes.value?.let { stringResource(it) }
    // The effect is keyed on the text, so a null text does nothing. Clearing the id after the
    // snackbar ends lets the same message show again on the next pin change; without the reset the
    // key would not change and no snackbar would appear.
    LaunchedEffect(unpinnedToast) {
        val text = unpinnedToast ?: return@LaunchedEffect
        snackbars.showSnackbar(text)
        pinNoticeRes.value = null
    }

    // The text is resolved here while the effect below is keyed on the notice itself. showSnackbar
    // suspends until the snackbar is dismissed or times out, so dismissNotice runs only after the
    // notice has been seen.
    val toastText = screen.value.notice?.let { stringResource(noticeText(it)) }
    LaunchedEffect(screen.value.notice) {
        val text = toastText ?: return@LaunchedEffect
        snackbars.showSnackbar(text)
        dependency.dismissNotice()
    }

    // The snackbar host is drawn over the content in the same Box.
    Box(modifier = Modifier.fillMaxSize()) {
        // One now for every card on the screen.
        val now = Clock.System.now()
        // A single scroll state serves every tab, so switching tabs reuses the same scroll state
        // object.
        val listState = rememberLazyListState()
        // The retry and load more lambdas read tab.value when they are called, so they always act
        // on the tab shown at that moment.
        WorksContent(
            state = screen.value,
            tab = tab.value,
            now = now,
            listState = listState,
            onTab = { tab.value = it },
            onBack = onBack,
            onRetry = { dependency.retry(tab.value) },
            onLoadMore = { dependency.loadMore(tab.value) },
            onOpen = onOpen,
            onDelete = { pendingDelete.value = it },
            onActions = { pinTarget.value = it },
            onOpenOnSite = { onOpenOnSite(environment.hubUrl) },
            onCreate = { createSheet.value = true }
        )

        // Sits at the bottom centre, lifted above the system's bottom inset and then padded by the
        // theme spacing.
        SnackbarHost(
            hostState = snackbars,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom))
                .padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s3),
            snackbar = { Snackbar(it) }
        )
    }

    // Each choice closes the sheet before it hands the choice to the caller, so the sheet does not
    // stay open behind the next screen.
    if (createSheet.value) CreateSheet(
        onPost = {
            createSheet.value = false
            onCreatePost()
        },
        onTest = { test ->
            createSheet.value = false
            onCreateTest(test)
        },
        shortcuts = null,
        onDismiss = { createSheet.value = false }
    )

    // The pin sheet of the row whose actions were opened; a change closes it and reports the result.
    pinTarget.value?.let { target ->
        val id = checkNotNull(target.serverId) { "Only a post of the server is pinned" }
        // The menu is remembered per server id and scope, so opening the actions of a different
        // post builds a new menu.
        val menu = remember(id, scope) { environment.pinMenu(id, scope) }
        ProfilePinSheet(
            title = target.title.ifBlank { stringResource(R.string.works_untitled) },
            menu = menu,
            onChanged = { pin ->
                pinTarget.value = null
                pinNoticeRes.value = if (pin.pinned) {
                    R.string.profile_pin_pinned
                } else {
                    R.string.profile_pin_unpinned
                }
            },
            onDismiss = { pinTarget.value = null }
        )
    }

    // A non-null pending work opens the destructive confirmation dialog. Its body is formatted
    // with the work's title, or with the untitled text when the title is blank.
    pendingDelete.value?.let { pending ->
        val title = pending.title.ifBlank { stringResource(R.string.works_untitled) }
        // The removal kind picks the heading and body: Work asks to delete the work, and
        // LocalEdits asks to drop the local edits. A null removal throws IllegalStateException.
        val (heading, body) = when (checkNotNull(pending.removal) { "Only a row with a removal asks to confirm it" }) {
            WorkRemoval.Work -> R.string.works_delete_title to R.string.works_delete_body
            WorkRemoval.LocalEdits -> R.string.works_drop_edits_title to R.string.works_drop_edits_body
        }
        RespawnConfirmDialog(
            icon = RespawnIcons.trash,
            title = stringResource(heading),
            body = stringResource(body, title),
            confirmLabel = stringResource(R.string.works_action_delete),
            onConfirm = {
                pendingDelete.value = null
                dependency.delete(pending)
            },
            dismissLabel = stringResource(R.string.action_cancel),
            onDismiss = { pendingDelete.value = null },
            destructive = true
        )
    }
}

/**
 * Stateless content: the tabbed body with the create button floating at its bottom end. All state
 * and time come in through parameters, which lets it be driven directly, for example from tests.
 */
@Composable
fun WorksContent(
    state: WorksState,
    tab: WorkTab,
    now: Instant,
    listState: LazyListState,
    onTab: (WorkTab) -> Unit,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    onLoadMore: () -> Unit,
    onOpen: (AuthorWork) -> Unit,
    onDelete: (AuthorWork) -> Unit,
    onActions: (AuthorWork) -> Unit,
    onOpenOnSite: () -> Unit,
    onCreate: () -> Unit
) {
    Box(modifier = Modifier.fillMaxSize()) {
        // The arguments are positional, so their order must match WorksTabs' parameter list
        // exactly.
        WorksTabs(state, tab, now, listState, onTab, onBack, onRetry, onLoadMore, onOpen, onDelete, onActions, onOpenOnSite)

        RespawnFab(
            stringResource(R.string.action_create),
            RespawnIcons.pen,
            onCreate,
            Modifier
                .align(Alignment.BottomEnd)
                .padding(RespawnSpacing.gutter)
                .testTag(WORKS_CREATE_TAG),
            false
        )
    }
}

/**
 * Draws the top bar, the counted tab row, the banner and the body for the selected tab.
 */
@Composable
@Suppress("LongParameterList")
private fun WorksTabs(
    state: WorksState,
    tab: WorkTab,
    now: Instant,
    listState: LazyListState,
    onTab: (WorkTab) -> Unit,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    onLoadMore: () -> Unit,
    onOpen: (AuthorWork) -> Unit,
    onDelete: (AuthorWork) -> Unit,
    onActions: (AuthorWork) -> Unit,
    onOpenOnSite: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(RespawnTheme.colors.background)
    ) {
        RespawnTopAppBar(
            title = stringResource(R.string.works_title),
            navigation = TopBarNavigation(RespawnIcons.arrowLeft, stringResource(R.string.action_back), onBack)
        )

        // One tab per work tab, each with its count when known.
        val all = WorkTab.entries
        // Tabs follow WorkTab.entries order. selectedIndex is the tab's position in that list, and
        // onSelect maps a tapped index back to its entry.
        SearchTabRow(
            tabs = all.map { CountedTab(stringResource(tabLabel(it)), state.count(it)?.toString()) },
            selectedIndex = all.indexOf(tab),
            onSelect = { onTab(all[it]) }
        )

        val rows = state.rows(tab)
        val list = state.list(tab)
        val empty = rows.isEmpty()
        // The banner is told whether rows are visible, so a first-page failure is not shown both
        // as a banner and as the full-screen failure.
        WorksBanner(list, rows.isNotEmpty(), onRetry)
        // Only a first-page failure counts as fatal here. Failures while loading more go to the
        // footer, and refresh failures go to the banner.
        val fatal = list.failure?.takeIf { it.stage == PagedListStage.First }?.failure
        // Branch order matters: the failure and skeleton cases both need an empty, unlisted tab,
        // so the failure must be tested first. The empty state needs the end to be reached. An
        // empty tab that is listed but not finished falls through to the list.
        when {
            // The first page failed and nothing is listed: the failure with a retry.
            empty && !list.listed && fatal != null -> Box(
                modifier = Modifier.fillMaxSize().padding(horizontal = RespawnSpacing.gutter),
                contentAlignment = Alignment.Center
            ) {
                LoadFailedState(
                    title = stringResource(R.string.works_failed),
                    failure = fatal,
                    onRetry = onRetry
                )
            }
            // Nothing listed yet: skeleton rows while the first page loads.
            empty && !list.listed -> SkeletonContainer(
                contentDescription = stringResource(R.string.works_loading),
                modifier = Modifier.fillMaxWidth().padding(RespawnSpacing.gutter)
            ) {
                repeat(SKELETON_ROWS) { WorkCardSkeleton() }
            }
            // Fully loaded and still empty.
            empty && list.endReached -> {
                val (headline, body) = emptyTexts(tab)
                Box(
                    modifier = Modifier.fillMaxSize().padding(horizontal = RespawnSpacing.gutter),
                    contentAlignment = Alignment.Center
                ) {
                    EmptyState(
                        icon = RespawnIcons.pen,
                        title = stringResource(headline),
                        body = stringResource(body)
                    )
                }
            }
            else -> {
                // An empty tab that can load more asks for its next page itself.
                LaunchedEffect(tab, empty, list.revision, list.canLoadMore) {
                    // The effect is keyed on revision as well, so each new page result restarts
                    // it. For example, a page that arrives with zero rows while canLoadMore is
                    // still true triggers the next request at once.
                    if (empty && list.canLoadMore) onLoadMore()
                }
                // Gets the same revision and canLoadMore inputs and the same load more callback as
                // the effect above.
                LoadMoreNearEnd(listState, list.revision, list.canLoadMore, onLoadMore = onLoadMore)
                LazyColumn(
                    modifier = Modifier.fillMaxSize().testTag(WORKS_LIST_TAG),
                    state = listState,
                    contentPadding = PaddingValues(
                        start = RespawnSpacing.gutter,
                        top = RespawnSpacing.s3,
                        end = RespawnSpacing.gutter,
                        // Room under the list for the action above it.
                        bottom = FabClearance
                    ),
                    verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s3)
                ) {
                    // Rows are keyed by their own key so that their item state follows them when
                    // the list changes. LazyColumn throws if two rows share a key.
                    items(rows.size, key = { rows[it].key }) { index ->
                        val work = rows[index]
                        WorkCard(
                            work = work,
                            now = now,
                            busy = work.key in state.deleting,
                            onOpen = onOpen,
                            onDelete = onDelete,
                            onActions = onActions,
                            onOpenOnSite = onOpenOnSite
                        )
                    }
                    // Paging footer: the next page's progress or its failure with a retry.
                    item(key = "footer") {
                        // Shows progress only while the next page is loading, and a failure only
                        // when that page failed. Retry goes through the same onRetry as the other
                        // failures.
                        MoreFooter(
                            loading = list.loading == PagedListStage.More,
                            failure = list.failure?.takeIf { it.stage == PagedListStage.More }?.failure,
                            onRetry = onRetry
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows a retry banner in two cases: a first-page failure while rows are still shown, or any
 * refresh failure. In every other case it returns without drawing anything.
 */
@Composable
private fun WorksBanner(state: WorkListState, tabShown: Boolean, onRetry: () -> Unit) {
    val (text, icon, tone) = when {
        state.failure?.stage == PagedListStage.First && tabShown ->
            Triple(R.string.works_offline, RespawnIcons.wifiOff, StateTone.Muted)
        state.failure?.stage == PagedListStage.Refresh ->
            Triple(R.string.works_refresh_failed, RespawnIcons.wifiOff, StateTone.Muted)
        else -> return
    }
    RespawnBanner(
        text = stringResource(text),
        icon = icon,
        tone = tone,
        actions = listOf(StateAction(stringResource(R.string.action_retry), onRetry, ButtonVariant.Text))
    )
}

/**
 * Test tags for the create button and the works list, used to find these nodes in UI tests.
 */
const val WORKS_CREATE_TAG = "works-create"
const val WORKS_LIST_TAG = "works"

// Bottom list padding that keeps the last row clear of the create button.
private val FabClearance = 88.dp
