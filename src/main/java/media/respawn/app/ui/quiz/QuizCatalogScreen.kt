/*
 * Shows the quizzes tab: a searchable, filterable, paged catalog of test cards. QuizCatalogScreen
 * holds the filter as one encoded string, decodes it, and gets a paged list for it from
 * environment.catalog. It collects that list's state and the loaded categories and passes them to
 * the stateless QuizCatalogContent. That content lays out the app bar, an optional refresh-failure
 * banner and a pull-to-refresh LazyColumn: two chip rows, then whatever catalogItems chooses for
 * the page state. The chips and the sort menu only emit a new QuizFilter. Writing that filter back
 * into the saved string is what re-keys the list and starts the reload.
 */
package media.respawn.app.ui.quiz

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.VerticalDivider
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.EmptyState
import media.respawn.app.ui.components.RespawnBanner
import media.respawn.app.ui.components.RespawnChoiceChip
import media.respawn.app.ui.components.RespawnDropdownChip
import media.respawn.app.ui.components.RespawnDropdownMenu
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.components.RespawnMenuItem
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.SkeletonContainer
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.participation.TestRows
import media.respawn.app.ui.search.LoadMoreNearEnd
import media.respawn.app.ui.search.MoreFooter
import media.respawn.app.ui.search.SearchIcons
import media.respawn.app.ui.taxonomy.LoadFailedState
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.Category
import media.respawn.shared.api.models.TestCard
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.paging.PagedListStage
import media.respawn.shared.paging.PagedListState
import media.respawn.shared.quiz.QuizFilter
import media.respawn.shared.quiz.QuizSavedState
import media.respawn.shared.quiz.QuizSort
import media.respawn.shared.quiz.QuizTypeFilter
import media.respawn.shared.taxonomy.CatalogLoad
import media.respawn.shared.taxonomy.TaxonomyCatalog

/** Test tag of the scrolling catalog list. */
const val QUIZ_CATALOG_TAG: String = "quiz-catalog"

/**
 * Number of placeholder cards drawn inside the skeleton while the first page has no items yet.
 */
private const val SKELETON_CARDS = 2

/**
 * The quizzes tab: search action, rubric chips, type chips beside the sort menu, and the paged catalog.
 * The filter is held as one saveable string; the catalog is refreshed if stale on start and on every
 * resume, scrolls back to the top on request, and pages as the list nears its end. A not-found failure
 * for a selected category shows a "category removed" notice instead of the generic [LoadFailedState].
 */
@Composable
fun QuizCatalogScreen(
    environment: QuizEnvironment,
    rubrics: TaxonomyCatalog,
    onOpenTest: (TestCard) -> Unit,
    testRows: TestRows,
    onOpenSearch: () -> Unit,
) {
    // One rememberSaveable string holds the whole filter, so it survives tab round-trips and process death.
    var saved by rememberSaveable { mutableStateOf(QuizSavedState.encode(QuizFilter())) }
    // Decoding is redone only when the saved string changes, so every chip tap that encodes a new
    // filter passes through here before the list is rebuilt.
    val filter = remember(saved) { QuizSavedState.decodeFilter(saved) }
    // Keyed by value, so a filter equal to the previous one keeps the same list object. A changed
    // filter, such as a new category, creates a new list and relaunches the effect below.
    val list = remember(environment, filter) { environment.catalog.list(filter) }

    // Relaunched for each new list, with start always called before the staleness check for the
    // same filter.
    LaunchedEffect(list) {
        list.start()
        environment.catalog.refreshIfStale(filter)
    }

    // Runs on every resume, including the first one after entering the tab, so on first display
    // both effects may call refreshIfStale with the same filter.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        environment.catalog.refreshIfStale(filter)
    }

    // Keyed on the catalog instance, so categories are requested again only when a different
    // TaxonomyCatalog is passed in.
    LaunchedEffect(rubrics) { rubrics.loadCategories() }

    // Reading .value here recomposes the screen whenever the page state changes.
    val state = list.state.collectAsState().value
    // Any CatalogLoad other than Loaded gives an empty list, so only the all-categories chip
    // appears until categories arrive.
    val categories = (rubrics.categories.collectAsState().value as? CatalogLoad.Loaded)?.value.orEmpty()

    // A fresh filter starts at the top, so the scroll position is remembered per filter state.
    val listState = rememberSaveable(saved, saver = LazyListState.Saver) { LazyListState() }
    // Request flag from the environment, observed as state so a true value triggers the effect
    // below.
    val scrollToTop by environment.catalogToTop.collectAsState()

    // onCatalogAtTop is reached only after scrollToItem returns. If the effect is cancelled
    // mid-scroll, for example because listState changes with the filter, the request is not
    // acknowledged.
    LaunchedEffect(scrollToTop, listState) {
        if (scrollToTop) {
            listState.scrollToItem(0)
            environment.onCatalogAtTop()
        }
    }

    // The filter callback only rewrites the saved string. Reloading follows from recomposition,
    // while refresh, load-more and retry go straight to the current list.
    QuizCatalogContent(
        filter = filter,
        categories = categories,
        state = state,
        listState = listState,
        onFilter = { saved = QuizSavedState.encode(it) },
        onOpenTest = onOpenTest,
        testRows = testRows,
        onOpenSearch = onOpenSearch,
        onRefresh = { list.refresh() },
        onLoadMore = { list.loadMore() },
        onRetry = { list.retry() },
    )
}

/**
 * The stateless content of the quizzes tab, driven entirely by the given page state and callbacks.
 */
@Composable
fun QuizCatalogContent(
    filter: QuizFilter,
    categories: List<Category>,
    state: PagedListState<TestCard>,
    listState: LazyListState,
    onFilter: (QuizFilter) -> Unit,
    onOpenTest: (TestCard) -> Unit,
    testRows: TestRows,
    onOpenSearch: () -> Unit,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    onRetry: () -> Unit,
) {
    // Requests the next page as the list nears its end; the state revision is passed along with it.
    LoadMoreNearEnd(
        listState = listState,
        revision = state.revision,
        canLoadMore = state.canLoadMore,
        onLoadMore = onLoadMore,
    )

    // The app bar and any banner take their natural height. The weight on the pull-to-refresh box
    // gives the list all the remaining space.
    Column(Modifier.fillMaxSize().background(RespawnTheme.colors.background)) {
        RespawnTopAppBar(title = stringResource(R.string.tab_quizzes)) {
            RespawnIconButton(
                icon = SearchIcons.Search,
                contentDescription = stringResource(R.string.quiz_search),
                onClick = onOpenSearch,
            )
        }

        // Only a failure tagged with the Refresh stage becomes a banner, and its retry calls
        // onRefresh, not onRetry. A first-page failure is drawn inside the list by catalogItems
        // instead.
        state.failure?.takeIf { it.stage == PagedListStage.Refresh }?.let { refresh ->
            RefreshFailedBanner(failure = refresh.failure, onRetry = onRefresh)
        }

        // The indicator shows while a refresh is loading.
        val refreshState = rememberPullToRefreshState()
        // First-page and load-more loading do not show the pull indicator. Those cases show the
        // skeleton or the footer instead.
        val refreshing = state.loading == PagedListStage.Refresh
        PullToRefreshBox(
            isRefreshing = refreshing,
            onRefresh = onRefresh,
            modifier = Modifier.weight(1f),
            state = refreshState,
            indicator = {
                PullToRefreshDefaults.Indicator(
                    state = refreshState,
                    isRefreshing = refreshing,
                    modifier = Modifier.align(Alignment.TopCenter),
                    containerColor = RespawnTheme.colors.card,
                    color = RespawnTheme.colors.primary,
                )
            },
        ) {
            // The test tag sits on the scrolling list itself.
            LazyColumn(
                state = listState,
                modifier = Modifier.fillMaxSize().testTag(QUIZ_CATALOG_TAG),
                contentPadding = PaddingValues(bottom = RespawnSpacing.s6),
                verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
            ) {
                // Fixed keys keep both chip rows stable while cards are added or removed. The
                // shared content type lets the list reuse one row's composition for the other.
                item(key = "rubrics", contentType = "chips") {
                    RubricChips(filter = filter, categories = categories, onFilter = onFilter)
                }
                item(key = "type", contentType = "chips") {
                    TypeAndSortChips(filter = filter, onFilter = onFilter)
                }
                catalogItems(
                    state = state,
                    filter = filter,
                    onOpenTest = onOpenTest,
                    testRows = testRows,
                    onRetry = onRetry,
                )
            }
        }
    }
}

/**
 * Any failure that is not a network failure gets the server-error text and alert icon. A network
 * failure gets the connection text and wifi-off icon.
 */
@Composable
private fun RefreshFailedBanner(failure: ApiResult.Failure, onRetry: () -> Unit) {
    val network = failure is ApiResult.NetworkFailure
    RespawnBanner(
        text = stringResource(
            if (network) R.string.error_check_connection else R.string.error_server_body,
        ),
        icon = if (network) RespawnIcons.wifiOff else RespawnIcons.alert,
        modifier = Modifier.padding(
            horizontal = RespawnSpacing.gutter,
            vertical = RespawnSpacing.s2,
        ),
        title = stringResource(R.string.quiz_refresh_failed),
        tone = StateTone.Warning,
        actions = listOf(
            StateAction(
                label = stringResource(R.string.action_retry),
                onClick = onRetry,
                variant = ButtonVariant.Text,
            ),
        ),
    )
}

/**
 * Emits exactly one of four layouts for the page state. Branch order decides which one wins when
 * several conditions hold.
 */
private fun LazyListScope.catalogItems(
    state: PagedListState<TestCard>,
    filter: QuizFilter,
    onOpenTest: (TestCard) -> Unit,
    testRows: TestRows,
    onRetry: () -> Unit,
) {
    // Only a failure at the First stage counts here. Refresh and More failures fall through to the
    // other branches.
    val failed = state.failure?.takeIf { it.stage == PagedListStage.First }?.failure
    val inset = Modifier.padding(horizontal = RespawnSpacing.gutter)

    // A first-page failure wins even if items are present, hiding them. An empty list with
    // endReached is a real empty result. An empty list without endReached is still loading, so the
    // skeleton shows.
    when {
        failed != null -> item(key = "failed") {
            Box(inset) { CatalogFailed(failure = failed, filter = filter, onRetry = onRetry) }
        }

        // The explanatory body appears only when the filter differs from the default QuizFilter().
        // For example, an empty result under a chosen category gets the body, and the unfiltered
        // catalog does not.
        state.items.isEmpty() && state.endReached -> item(key = "empty") {
            EmptyState(
                icon = RespawnIcons.quiz,
                title = stringResource(R.string.quiz_catalog_empty),
                modifier = inset,
                body = if (filter == QuizFilter()) null else stringResource(R.string.quiz_catalog_empty_body),
            )
        }

        // Also covers an empty list that is not loading and has no first-page failure, since only
        // endReached separates it from the empty branch.
        state.items.isEmpty() -> item(key = "loading") {
            SkeletonContainer(
                contentDescription = stringResource(R.string.quiz_catalog_loading),
                modifier = inset,
            ) {
                repeat(SKELETON_CARDS) { QuizCardSkeleton() }
            }
        }

        else -> {
            // Card ids serve as list keys, so they must be unique across all loaded pages;
            // LazyColumn rejects duplicate keys. Each card's row comes from testRows by id, title
            // and stats.
            items(state.items, key = { it.id }, contentType = { "test" }) { card ->
                QuizCatalogCard(
                    test = card,
                    row = testRows.row(card.id, card.title, card.stats),
                    onClick = { onOpenTest(card) },
                    modifier = inset,
                )
            }
            // The footer shows loading only for the More stage, but it receives the failure of
            // whatever stage is recorded.
            item(key = "footer") {
                MoreFooter(
                    loading = state.loading == PagedListStage.More,
                    failure = state.failure?.failure,
                    onRetry = onRetry,
                )
            }
        }
    }
}

/**
 * Replaces the generic failure view when the selected category itself seems to be missing.
 */
@Composable
private fun CatalogFailed(
    failure: ApiResult.Failure,
    filter: QuizFilter,
    onRetry: () -> Unit,
) {
    // True only when a category is selected and the failure is an ApiResult.Error with code
    // NOT_FOUND. A network failure, another code, or no category selected falls back to
    // LoadFailedState, which offers retry. The gone state has no retry action.
    val gone =
        filter.category != null && (failure as? ApiResult.Error)?.error?.code == ApiErrorCode.NOT_FOUND
    if (gone) {
        EmptyState(
            icon = RespawnIcons.quiz,
            title = stringResource(R.string.quiz_category_gone),
            body = stringResource(R.string.quiz_category_gone_body),
        )
    } else {
        LoadFailedState(
            title = stringResource(R.string.quiz_catalog_failed),
            failure = failure,
            onRetry = onRetry,
        )
    }
}

/**
 * One horizontally scrolling, single-choice group of category chips, compared by slug.
 */
@Composable
private fun RubricChips(
    filter: QuizFilter,
    categories: List<Category>,
    onFilter: (QuizFilter) -> Unit,
) {
    Row(
        modifier = Modifier
            .horizontalScroll(rememberScrollState())
            .selectableGroup()
            .padding(horizontal = RespawnSpacing.gutter),
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Clearing the category with copy keeps the chosen type and sort.
        RespawnChoiceChip(
            label = stringResource(R.string.quiz_all_categories),
            selected = filter.category == null,
            onClick = { onFilter(filter.copy(category = null)) },
        )
        // Chips follow the order of the loaded category list. A saved slug that is no longer
        // listed leaves no chip selected.
        categories.forEach { category ->
            RespawnChoiceChip(
                label = category.name,
                selected = filter.category == category.slug,
                onClick = { onFilter(filter.copy(category = category.slug)) },
            )
        }
    }
}

/**
 * Type chips and the sort chip share one scrolling row, and every change goes out through copy, so
 * the other filter fields are kept.
 */
@Composable
private fun TypeAndSortChips(filter: QuizFilter, onFilter: (QuizFilter) -> Unit) {
    // The type chips form their own selectable group; the divider and the sort chip sit outside it.
    Row(
        modifier = Modifier
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = RespawnSpacing.gutter),
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The inner row aligns chips to the top, while the outer row centers the group, divider
        // and sort chip vertically.
        Row(
            modifier = Modifier.selectableGroup(),
            horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
            verticalAlignment = Alignment.Top,
        ) {
            // The null entry stands for all types and is selected when filter.type is null.
            // Tapping it clears the type filter.
            listOf(
                null to R.string.quiz_all_types,
                QuizTypeFilter.Quiz to R.string.quiz_type_quiz,
                QuizTypeFilter.Personality to R.string.quiz_type_personality,
            ).forEach { (type, label) ->
                RespawnChoiceChip(
                    label = stringResource(label),
                    selected = filter.type == type,
                    onClick = { onFilter(filter.copy(type = type)) },
                )
            }
        }
        // Fixed 24dp height keeps the divider shorter than the row, centered by the outer row's
        // alignment.
        VerticalDivider(
            modifier = Modifier.height(24.dp),
            thickness = 1.dp,
            color = RespawnTheme.colors.divider,
        )
        // Only the sort field is replaced, so changing the order keeps the category and type.
        SortChip(sort = filter.sort, onSort = { onFilter(filter.copy(sort = it)) })
    }
}

/**
 * A dropdown chip that shows the current sort and opens a menu of every QuizSort value.
 */
@Composable
private fun SortChip(sort: QuizSort, onSort: (QuizSort) -> Unit) {
    // Held with remember, not rememberSaveable, so the menu comes back closed whenever this
    // composition is recreated.
    var open by remember { mutableStateOf(false) }
    val label = stringResource(sortLabel(sort))
    // The accessibility description is the quiz_sort string formatted with the current label, so
    // screen readers hear which order is active.
    val description = stringResource(R.string.quiz_sort, label)
    Box {
        RespawnDropdownChip(
            label = label,
            onClick = { open = true },
            modifier = Modifier.semantics { contentDescription = description },
        )
        RespawnDropdownMenu(
            expanded = open,
            onDismissRequest = { open = false },
        ) {
            // The current option gets the check icon and the rest get the blank icon. Choosing an
            // option closes the menu first, and choosing the current sort still calls onSort.
            QuizSort.entries.forEach { option ->
                RespawnMenuItem(
                    text = stringResource(sortLabel(option)),
                    icon = if (option == sort) RespawnIcons.check else NoIcon,
                    onClick = {
                        open = false
                        onSort(option)
                    },
                )
            }
        }
    }
}

/**
 * An empty, never-drawn placeholder for the trailing icon slot of unselected menu rows, so the sort
 * labels stay aligned with the checked one.
 */
private val NoIcon: ImageVector by lazy {
    // Has no paths, so nothing is drawn, only 24dp of space. The lazy delegate builds it once on
    // first use and shares it across every menu row.
    ImageVector.Builder(
        name = "None",
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f,
    ).build()
}

/**
 * As a when expression, this must cover every QuizSort value, so a new sort option cannot compile
 * until it has a label here.
 */
private fun sortLabel(sort: QuizSort): Int = when (sort) {
    QuizSort.New -> R.string.quiz_sort_new
    QuizSort.Popular -> R.string.quiz_sort_popular
}
