/*
 * Shows a paged list of games narrowed by a facet filter and a sort, with an optional header for
 * the facet the screen was opened on and a bottom sheet for editing the filter. GameCatalogScreen
 * owns all state: it keeps the filter in serializable state, asks environment.catalog for a list,
 * facet options and per-facet header resources, starts them in effects and collects their states.
 * It then passes plain values and callbacks down to GameCatalogContent. Every change from chips,
 * the sort menu or the sheet comes back through onFilter, which replaces the filter and so
 * rebuilds the list resource and its saved scroll position. The sheet edits a private copy,
 * previews a live match count from a separate resource, and publishes the copy only on Apply.
 * Facet display names come from the loaded options first, then from resolved headers, then from
 * the raw slug.
 */
package media.respawn.app.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSerializable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.CountBadge
import media.respawn.app.ui.components.EmptyState
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnDropdownChip
import media.respawn.app.ui.components.RespawnDropdownMenu
import media.respawn.app.ui.components.RespawnFilterChip
import media.respawn.app.ui.components.RespawnInputChip
import media.respawn.app.ui.components.RespawnMenuItem
import media.respawn.app.ui.components.RespawnModalBottomSheet
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.SkeletonContainer
import media.respawn.app.ui.components.TopBarNavigation
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.search.LoadMoreNearEnd
import media.respawn.app.ui.search.MoreFooter
import media.respawn.app.ui.taxonomy.LoadFailedState
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.GameFacetKindId
import media.respawn.shared.api.kindId
import media.respawn.shared.api.models.GameCard
import media.respawn.shared.api.models.GameFacet
import media.respawn.shared.api.models.GameFacets
import media.respawn.shared.api.models.GameRef
import media.respawn.shared.games.GameFacetRef
import media.respawn.shared.games.GameFilter
import media.respawn.shared.games.GameFilterKind
import media.respawn.shared.games.GameSort
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.paging.PagedListStage
import media.respawn.shared.paging.PagedListState
import media.respawn.shared.taxonomy.CatalogLoad

/**
 * The games catalog: the facet headers over a paged list, with the facet filter sheet.
 */
@Composable
fun GameCatalogScreen(
    initial: GameFilter,
    header: GameFacetRef?,
    environment: GamesEnvironment,
    onBack: () -> Unit,
    onOpenGame: (String) -> Unit,
) {
    // The catalog is also a remember key below, so a different catalog instance rebuilds every
    // resource taken from it.
    val catalog = environment.catalog
    // The filter survives state saving; changing the filter reloads the list (keyed on it).
    var filter by rememberSerializable(stateSerializer = GameFilter.serializer()) { mutableStateOf(initial) }
    // Each distinct catalog and filter pair gets its own list resource. The LaunchedEffect keyed
    // on it starts the new one, and the collectors below switch to it, so a filter change shows
    // fresh results rather than pages from the previous filter.
    val list = remember(catalog, filter) { catalog.list(filter) }

    // Header resources for the developer/series facets in the filter, plus the screen's header
    // facet while its slug is still in the filter.
    val facetsResource = catalog.facets
    // Only developer and series facets need header lookups to get a name. Genre, platform and tag
    // names come from the loaded facet options in facetName.
    val includedKeys =
        filter.facets
            .filter { it.kind == GameFilterKind.Developer || it.kind == GameFilterKind.Series }
    // The header stays only while the filter still holds the header's slug for that kind. For
    // example, a screen opened on a developer loses its header once that developer chip is
    // removed: refKey becomes null, and the top bar falls back to the generic title with the count
    // as subtitle.
    val refKey = header?.takeIf { filter.slug(it.kind) == it.slug }
    // distinct() covers the case where the header facet is also an included developer or series,
    // so one ref never gets two resources. Because the map is remembered on its inputs, a new key
    // set yields a new map instance, which re-keys the effect below.
    val headerResources =
        remember(catalog, includedKeys, refKey) {
            (includedKeys + listOfNotNull(refKey))
                .distinct()
                .associateWith { catalog.header(it) }
        }

    // Start each resource; keyed on it so a new list or header set is started too.
    LaunchedEffect(list) { list.start() }
    // The facets resource is shared with the filter sheet, which only reads its state, so starting
    // it here also serves the sheet.
    LaunchedEffect(facetsResource) { facetsResource.start() }
    // Runs again whenever headerResources is rebuilt, calling start on every resource in the new
    // map, including refs that were already present.
    LaunchedEffect(headerResources) { headerResources.values.forEach { it.start() } }

    // collectAsState turns each resource's flow into Compose state, so any change in paging,
    // total, options or headers recomposes the screen.
    val pagedState by list.state.collectAsState()
    val total by list.total.collectAsState()
    val facetsState by facetsResource.state.collectAsState()
    // key(facetRef) ties each collectAsState slot to its ref. When refs are added or removed, the
    // existing collections are not shifted onto a different resource.
    val headerStates =
        headerResources.mapValues { (facetRef, resource) ->
            key(facetRef) { resource.state.collectAsState().value }
        }

    // Key the saved scroll state to the filter so a new filter does not inherit the prior offset.
    val listState = rememberSaveable(filter, saver = LazyListState.Saver) { LazyListState() }

    // The sheet's open flag is saveable, so an open sheet reappears after recreation.
    var sheetOpen by rememberSaveable { mutableStateOf(false) }

    // The content composable is stateless: it gets values and reports intents. onFilter replaces
    // the filter, which re-keys the list, the header set and the saved scroll state together.
    GameCatalogContent(
        filter = filter,
        // The header facet's load state, or null without a header.
        header = refKey?.let { headerStates[it] },
        facets = facetsState,
        // The resolved display names of the included facets; only Loaded headers contribute a name.
        names =
            headerStates.mapNotNull { (facetRef, load) ->
                (load as? CatalogLoad.Loaded)?.value?.name?.let { facetRef to it }
            }.toMap(),
        state = pagedState,
        total = total,
        listState = listState,
        onBack = onBack,
        onFilter = { filter = it },
        onOpenFilters = { sheetOpen = true },
        onOpenGame = onOpenGame,
        onLoadMore = { list.loadMore() },
        onRetry = {
            list.retry()
            facetsResource.retry()
            headerResources.values.forEach { it.retry() }
        },
    )

    // On Apply the filter is replaced and the sheet closes in the same callback. On dismiss, the
    // sheet leaves composition and its edited copy is discarded, so the next opening starts again
    // from the applied filter.
    if (sheetOpen) {
        FilterSheetHost(
            filter = filter,
            environment = environment,
            onApply = {
                filter = it
                sheetOpen = false
            },
            onDismiss = { sheetOpen = false },
        )
    }
}

// Catalog body: the top bar, then a lazy list with the facet header, the tools,
// the applied filters and the paged results.
@Composable
fun GameCatalogContent(
    filter: GameFilter,
    header: CatalogLoad<GameFacet>?,
    facets: CatalogLoad<GameFacets>,
    names: Map<GameFacetRef, String>,
    state: PagedListState<GameCard>,
    total: Int?,
    listState: LazyListState,
    onBack: () -> Unit,
    onFilter: (GameFilter) -> Unit,
    onOpenFilters: () -> Unit,
    onOpenGame: (String) -> Unit,
    onLoadMore: () -> Unit,
    onRetry: () -> Unit,
) {
    // Paging is triggered from here, with the list state, the paged state's revision and
    // canLoadMore. Nothing inside the list items calls onLoadMore.
    LoadMoreNearEnd(
        listState = listState,
        revision = state.revision,
        canLoadMore = state.canLoadMore,
        onLoadMore = onLoadMore,
    )
    // Stays null until the facet options are Loaded. AppliedFilters then falls back to the names
    // map or the slug.
    val loadedFacets = (facets as? CatalogLoad.Loaded)?.value

    Column(
        Modifier
            .fillMaxSize()
            .background(RespawnTheme.colors.background),
    ) {
        // The header's name is used only once it is Loaded. While the header is loading or has
        // failed, the generic title shows instead.
        val title = (header as? CatalogLoad.Loaded)?.value?.name
            ?: stringResource(R.string.game_catalog_title)
        // With a header present, the count is rendered inside FacetHeader, so the subtitle is
        // suppressed to avoid showing it twice. A null total also means no subtitle.
        val subtitle = total?.let { gamesCountText(it) }.takeIf { header == null }
        RespawnTopAppBar(
            title = title,
            subtitle = subtitle,
            navigation = TopBarNavigation(
                RespawnIcons.arrowLeft,
                stringResource(R.string.action_back),
                onBack,
            ),
        )

        // Fixed string keys for the header, tools and applied rows, and game ids for results, keep
        // item identity stable as rows appear and disappear above the results.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .testTag("game-catalog"),
            state = listState,
            contentPadding = PaddingValues(bottom = RespawnSpacing.s6),
        ) {
            // The header row exists only when a header load state was passed, whatever stage that
            // load is in.
            if (header != null) {
                item(key = "header") { FacetHeader(header, total, onRetry) }
            }
            item(key = "tools") { CatalogTools(filter, onFilter, onOpenFilters) }
            // The applied-filters row appears only when at least one facet is set. A sort alone
            // does not show it.
            if (!filter.facets.isEmpty()) {
                item(key = "applied") { AppliedFilters(filter, loadedFacets, names, onFilter) }
            }
            // Adds exactly one of: the failure row, the empty row, the skeleton, or the results
            // plus footer.
            catalogItems(filter, state, onOpenGame, onRetry)
        }
    }
}

/**
 * The when is evaluated in order, so a first-page failure wins over the empty and loading cases
 * even when no items are present.
 */
private fun LazyListScope.catalogItems(
    filter: GameFilter,
    state: PagedListState<GameCard>,
    onOpenGame: (String) -> Unit,
    onRetry: () -> Unit,
) {
    // Only a failure at the First stage replaces the list. Failures while loading more pages keep
    // the loaded rows and surface in the footer instead.
    val failure = state.failure?.takeIf { it.stage == PagedListStage.First }?.failure
    val pad = Modifier.padding(horizontal = RespawnSpacing.gutter)
    when {
        failure != null -> item("failed") {
            Box(pad) { CatalogFailed(failure, filter, onRetry) }
        }

        // Empty means no items and the end reached. No items without endReached is treated as the
        // first page still loading.
        state.items.isEmpty() && state.endReached -> item("empty") {
            // The body line only shows when filters are applied.
            EmptyState(
                icon = RespawnIcons.gamepad,
                title = stringResource(R.string.game_catalog_empty),
                modifier = pad,
                body = stringResource(R.string.game_catalog_empty_body)
                    .takeIf { filter.facets.isNotEmpty() },
            )
        }

        // Covers the initial state before any page or failure arrives.
        state.items.isEmpty() -> item("loading") {
            // Placeholder rows while the first page loads.
            SkeletonContainer(stringResource(R.string.game_catalog_loading), pad) {
                // Eight placeholder rows, where index 7 is flagged as the last one.
                repeat(8) { index ->
                    GameTileRowSkeleton(
                        last = index == 7,
                        modifier = Modifier.padding(bottom = RespawnSpacing.s2),
                    )
                }
            }
        }

        else -> {
            val games = state.items
            // game.id is the row key, and Compose requires keys to be unique across the whole
            // list. Every row shares one content type, so row compositions can be reused while
            // scrolling.
            itemsIndexed(
                items = games,
                key = { _, game -> game.id },
                contentType = { _, _ -> "game" },
            ) { index, game ->
                val open = remember(onOpenGame, game) { { onOpenGame(game.slug) } }
                // The first row has no divider above it, and every later row gets one.
                GameRow(game = game, onClick = open, modifier = pad, dividerAbove = index > 0)
            }
            // This branch runs only with items present. Any failure reaching the footer therefore
            // comes from a later-page load, since a First-stage failure took the first branch.
            item("footer") {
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
 * The catalog's first-page failure. With filters on, a 404 means the filtered data no
 * longer exists, so retrying the same filter would fail again; that case gets its own
 * message instead of "Try again".
 */
@Composable
private fun CatalogFailed(failure: ApiResult.Failure, filter: GameFilter, onRetry: () -> Unit) {
    // All three conditions must hold. An unfiltered 404, or any other error, falls through to
    // LoadFailedState with its retry action.
    if (filter.facets.isNotEmpty() && failure is ApiResult.Error && failure.error.code == ApiErrorCode.NOT_FOUND) {
        EmptyState(
            icon = RespawnIcons.gamepad,
            title = stringResource(R.string.game_filter_gone),
            body = stringResource(R.string.game_filter_gone_body),
        )
    } else {
        LoadFailedState(
            title = stringResource(R.string.game_catalog_failed),
            failure = failure,
            onRetry = onRetry,
        )
    }
}

/* =======================================================================
   Facet header — kind label, title, item count, description.
   ========================================================================= */

@Composable
private fun FacetHeader(
    load: CatalogLoad<GameFacet>,
    total: Int?,
    onRetry: () -> Unit,
) {
    val c = RespawnTheme.colors

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = RespawnSpacing.gutter, top = 4.dp, end = RespawnSpacing.gutter),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
    ) {
        // The Failed branch's retry is the screen-wide onRetry, which retries the list, the facet
        // options and every header together.
        when (load) {
            CatalogLoad.NotLoaded,
            CatalogLoad.Loading -> {
                SkeletonContainer(contentDescription = stringResource(R.string.game_facet_loading)) {

                }
            }

            is CatalogLoad.Failed -> {
                SectionFailed(
                    title = stringResource(R.string.game_facet_failed),
                    failure = load.failure,
                    onRetry = onRetry,
                )
            }

            is CatalogLoad.Loaded -> {
                // Only the Loaded branch renders facet content. The kind label, title, optional
                // count and optional description appear in that order.
                val facet = load.value

                // Kind label
                KeyLabel(facetKindText(facet.kindId))

                // Title — headlineLarge
                Text(
                    facet.title,
                    style = MaterialTheme.typography.headlineLarge,
                    color = c.textPrimary,
                    modifier = Modifier.semantics { heading() },
                )

                // Item count
                total?.let {
                    // Omitted until the list total is known.
                    Text(
                        stringResource(R.string.game_facet_count, gamesCountText(it)),
                        fontSize = 13.sp,
                        color = c.textMuted,
                    )
                }

                // Description — expandable
                facet.description?.takeIf { it.isNotBlank() }?.let { ExpandableText(it) }
            }
        }
    }
}

/**
 * Maps known kinds to localized labels. An Unknown kind shows its raw id as received.
 */
@Composable
private fun facetKindText(id: GameFacetKindId): String = when (id) {
    GameFacetKindId.Genre -> stringResource(R.string.game_kind_genre)
    GameFacetKindId.Platform -> stringResource(R.string.game_kind_platform)
    GameFacetKindId.Tag -> stringResource(R.string.game_kind_tag)
    GameFacetKindId.Developer -> stringResource(R.string.game_kind_developer)
    GameFacetKindId.Series -> stringResource(R.string.game_kind_series)
    is GameFacetKindId.Unknown -> id.raw
}

/**
 * Clamps text to three lines and offers a one-way read-more button. There is no control to
 * collapse it again.
 */
@Composable
fun ExpandableText(text: String) {
    // expanded is saveable, so expanded text stays open across recreation.
    var expanded by rememberSaveable { mutableStateOf(false) }
    // overflowing is not saved. It is recomputed from the first text layout after restore.
    var overflowing by remember { mutableStateOf(false) }
    val c = RespawnTheme.colors
    // Read-more only when the text genuinely overflows the 3-line clamp;
    // short blurbs render in full with no dead affordance.
    Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s1)) {
        // onTextLayout updates overflowing only while collapsed. Once maxLines is unbounded,
        // hasVisualOverflow would report false, and that must not be mistaken for short text.
        Text(
            text = text,
            color = c.textSecondary,
            style = MaterialTheme.typography.bodyMedium,
            maxLines = if (expanded) Int.MAX_VALUE else 3,
            overflow = TextOverflow.Ellipsis,
            onTextLayout = { result ->
                if (!expanded) overflowing = result.hasVisualOverflow
            },
        )
        // After a tap, expanded stays true, so the button goes away and the full text remains.
        if (overflowing && !expanded) {
            RespawnButton(
                text = stringResource(R.string.game_read_more),
                onClick = { expanded = true },
                variant = ButtonVariant.Text,
                size = ButtonSize.Small,
            )
        }
    }
}

/** Active-facet count cue folded into the Filters chip's accessibility label. */
@Composable
private fun CatalogTools(
    filter: GameFilter,
    onFilter: (GameFilter) -> Unit,
    onOpenFilters: () -> Unit,
) {
    // The number of applied facets drives the selected state, the badge and the spoken label
    // together.
    val facets = filter.facets.size
    val filtersLabel = stringResource(R.string.game_filters)
    // With two facets, for example, the spoken label is game_filters_chosen formatted with the
    // plain label and 2. With none, it is just the plain label.
    val filtersDescription =
        if (facets > 0) stringResource(R.string.game_filters_chosen, filtersLabel, facets)
        else filtersLabel
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = RespawnSpacing.gutter),
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        LinkChip(
            label = filtersLabel,
            onClick = onOpenFilters,
            icon = GameIcons.filter,
            selected = facets > 0,
            modifier = Modifier.semantics { contentDescription = filtersDescription },
            // Bare on-brand count on the active Filters chip (no language word
            // to translate).
            trailing = if (facets > 0) {{ CountBadge(facets) }} else null,
        )
        // Changing the sort copies the filter with the new sort and keeps the facets. It still
        // yields a new filter, so the list reloads and the scroll resets.
        SortChip(
            sort = filter.sort,
            onSort = { onFilter(filter.copy(sort = it)) },
        )
    }
}

// Empty icon that keeps unselected menu items aligned with the checked one.
private val NoIcon: ImageVector by lazy {
    // A 24 by 24 vector with no paths: it takes up icon space but draws nothing. lazy builds it
    // once and shares it across menus.
    ImageVector.Builder("None", Dp(24f), Dp(24f), 24f, 24f).build()
}

@Composable
private fun SortChip(sort: GameSort, onSort: (GameSort) -> Unit) {
    // The menu's open flag uses plain remember, so the menu closes on recreation.
    var expanded by remember { mutableStateOf(false) }
    val label = stringResource(sortLabel(sort))
    val description = stringResource(R.string.game_sort, label)
    Box {
        // The chip names the active sort for screen readers.
        RespawnDropdownChip(
            label = label,
            onClick = { expanded = true },
            leadingIcon = GameIcons.sort,
            selected = true,
            modifier = Modifier.semantics(mergeDescendants = false) {
                // mergeDescendants is false, so this description is set on the chip's own node
                // without merging its children's semantics.
                contentDescription = description
            },
        )
        // Tapping outside only closes the menu. Choosing an option closes it and then reports the
        // sort.
        RespawnDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Lists every GameSort entry in declaration order, marking the active one with a
            // check.
            GameSort.entries.forEach { option ->
                RespawnMenuItem(
                    text = stringResource(sortLabel(option)),
                    onClick = {
                        expanded = false
                        onSort(option)
                    },
                    icon = if (option == sort) RespawnIcons.check else NoIcon,
                )
            }
        }
    }
}

/**
 * The when is exhaustive over GameSort, so a new sort entry will not compile until it has a label
 * here.
 */
private fun sortLabel(sort: GameSort): Int = when (sort) {
    GameSort.Popularity -> R.string.game_sort_popularity
    GameSort.Release -> R.string.game_sort_release
    GameSort.Rating -> R.string.game_sort_rating
}

/** One removable chip per applied facet, followed by a reset button. */
@Composable
private fun AppliedFilters(
    filter: GameFilter,
    facets: GameFacets?,
    names: Map<GameFacetRef, String>,
    onFilter: (GameFilter) -> Unit,
) {
    // The row scrolls horizontally, so any number of chips fits on one line.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = RespawnSpacing.gutter),
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Removing a chip calls filter.with for that facet's kind with null and publishes the
        // result right away, without going through the sheet.
        filter.facets.forEach { facet ->
            val name = facetName(facet, facets, names)
            // Input chip: a pick the user can undo.
            RespawnInputChip(
                label = name,
                removeLabel = stringResource(R.string.game_filter_remove, name),
                onRemove = {
                    onFilter(
                        filter.with(facet.kind, null),
                    )
                },
            )
        }
        // Reset publishes filter.cleared() directly and triggers the same reload as any other
        // filter change.
        RespawnButton(
            text = stringResource(R.string.game_filters_reset),
            onClick = { onFilter(filter.cleared()) },
            variant = ButtonVariant.Text,
            size = ButtonSize.Small,
        )
    }
}

@Composable
private fun FilterSheetHost(
    filter: GameFilter,
    environment: GamesEnvironment,
    onApply: (GameFilter) -> Unit,
    onDismiss: () -> Unit,
) {
    // The sheet reads the same catalog as the screen, so its facet options and headers come from
    // the resources the screen already uses.
    val catalog = environment.catalog
    // The sheet edits a copy of the applied filter, so the screen's filter only changes on Apply.
    val local = rememberSerializable { mutableStateOf(filter) }
    // Live match count for the edited filter.
    val resource = remember(catalog, local.value) { catalog.count(local.value) }
    // A new count resource is created and started for every edit to the local copy. The Apply
    // label shows its total only while its state is Loaded.
    LaunchedEffect(resource) { resource.start() }
    val count by resource.state.collectAsState()
    // The facet options are collected but not started here. They rely on the screen's effect on
    // catalog.facets.
    val options by catalog.facets.state.collectAsState()
    // Resolve display names of the selected developers and series from their detail headers,
    // falling back to the slug.
    val names = local.value.facets
        .filter { it.kind == GameFilterKind.Developer || it.kind == GameFilterKind.Series }
        .associateWith { ref ->
            key(ref) {
                (catalog.header(ref).state.collectAsState().value as? CatalogLoad.Loaded)?.value?.name
                    ?: ref.slug
            }
        }
    // skipPartiallyExpanded opens the sheet straight to its full height.
    RespawnModalBottomSheet(onDismissRequest = onDismiss, skipPartiallyExpanded = true) {
        // Retry inside the sheet covers only the options and the count. The screen's list is not
        // retried here.
        FilterSheetContent(
            pending = local.value,
            facets = options,
            names = names,
            total = (count as? CatalogLoad.Loaded)?.value,
            onPending = { local.value = it },
            onRetry = {
                catalog.facets.retry()
                resource.retry()
            },
            onApply = { onApply(local.value) },
        )
    }
}

/**
 * Removes a single facet from the filter.
 */
private fun clearFacetFilter(
    onFilterChange: (GameFilter) -> Unit,
    filter: GameFilter,
    facet: GameFacetRef,
) = onFilterChange(filter.with(facet.kind, null))

/** Clears all filters. */
private fun clearAllFilters(onFilterChange: (GameFilter) -> Unit, filter: GameFilter) =
    onFilterChange(filter.cleared())

/** Display name for a selected facet, resolved from the loaded options before the [names] map. */
fun facetName(ref: GameFacetRef, options: GameFacets?, names: Map<GameFacetRef, String>): String {
    // A genre, platform or tag name is looked up in the matching loaded option list. Developer and
    // series refs skip straight to the names map.
    val optionList = when (ref.kind) {
        GameFilterKind.Genre -> options?.genres
        GameFilterKind.Platform -> options?.platforms
        GameFilterKind.Tag -> options?.tags
        GameFilterKind.Developer,
        GameFilterKind.Series,
            -> null // developer/series names come from the pre-resolved [names] map
    }
    // Example: a genre ref with slug rpg, and loaded options holding an entry with slug rpg named
    // RPG, gives RPG. With the options not loaded and no entry in names, the slug rpg itself is
    // returned.
    return optionList?.find { it.slug == ref.slug }?.name ?: names[ref] ?: ref.slug
}

/**
 * The catalog's filter sheet: facet groups edit the [pending] filter
 * through [onPending], and only [onApply] publishes it. The apply button
 * shows [total] when it is known and falls back to the plain label
 * otherwise.
 */
@Composable
internal fun FilterSheetContent(
    pending: GameFilter,
    facets: CatalogLoad<GameFacets>,
    names: Map<GameFacetRef, String>,
    total: Int?,
    onPending: (GameFilter) -> Unit,
    onRetry: () -> Unit,
    onApply: () -> Unit,
) {
    // The title row and the Apply button stay fixed, and only the middle column scrolls.
    Column(Modifier.fillMaxWidth().navigationBarsPadding()) {
        Row(
            Modifier.fillMaxWidth().padding(start = RespawnSpacing.gutter, end = RespawnSpacing.s2),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                stringResource(R.string.game_filters),
                Modifier.weight(1f).semantics { heading() },
                color = RespawnTheme.colors.textPrimary,
                style = MaterialTheme.typography.titleLarge,
            )
            // The fold calls with(kind, null) once per selected facet. For example, genre plus
            // platform becomes two successive clears. Only facet kinds are passed, and the change
            // goes to the pending copy only, so nothing reloads until Apply.
            RespawnButton(
                stringResource(R.string.game_filters_reset),
                // Drops every selected facet from the pending filter.
                onClick = { onPending(pending.facets.fold(pending) { acc, ref -> acc.with(ref.kind, null) }) },
                variant = ButtonVariant.Text,
                size = ButtonSize.Small,
                enabled = pending.facets.isNotEmpty(),
            )
        }
        // weight(1f) gives the scrolling groups whatever height remains between the title row and
        // the Apply button.
        Column(
            Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = RespawnSpacing.gutter),
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s1),
        ) {
            // Only genre, platform and tag have option groups. Developer and series appear below
            // through ChosenFromGames, and only when already set.
            when (facets) {
                is CatalogLoad.Loaded -> {
                    val catalog = facets.value
                    FacetGroup(
                        GameFilterKind.Genre,
                        R.string.game_filter_genres,
                        catalog.genres,
                        pending,
                        onPending,
                    )
                    FacetGroup(
                        GameFilterKind.Platform,
                        R.string.game_filter_platforms,
                        catalog.platforms,
                        pending,
                        onPending,
                    )
                    FacetGroup(
                        GameFilterKind.Tag,
                        R.string.game_filter_tags,
                        catalog.tags,
                        pending,
                        onPending,
                    )
                }
                is CatalogLoad.Failed ->
                    SectionFailed(
                        stringResource(R.string.game_filters_failed),
                        facets.failure,
                        onRetry,
                    )

                // While the options load, the footer's loading indicator stands in for the groups.
                CatalogLoad.Loading, CatalogLoad.NotLoaded -> MoreFooter(loading = true, null, onRetry)
            }
            ChosenFromGames(pending, names, onPending)
        }
        // Falls back to the plain label whenever the count is not Loaded, including while a new
        // count is loading after an edit.
        val applyText =
            if (total == null) {
                stringResource(R.string.game_filters_show)
            } else {
                stringResource(R.string.game_filters_show_count, gamesCountText(total))
            }
        RespawnButton(
            applyText,
            onClick = onApply,
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(RespawnSpacing.gutter)
                    .testTag("game-filters-apply"),
            size = ButtonSize.Large,
        )
    }
}

/**
 * A titled row of toggle chips for one facet kind, collapsed to eight chips until its more chip is
 * tapped.
 */
@Composable
private fun FacetGroup(
  kind: GameFilterKind,
  titleRes: Int,
  values: List<GameRef>,
  filter: GameFilter,
  onPending: (GameFilter) -> Unit,
) {
  // Keyed on kind, so each group keeps its own saved expanded flag.
  val expanded: MutableState<Boolean> = rememberSaveable(kind) { mutableStateOf(false) }
  // Example: with 12 values and the chosen one in tenth place, the collapsed view shows the chosen
  // chip, then the first seven others, and the more chip reads 4. If the chosen slug is not among
  // the values, the first eight show.
  val chosen: String? = filter.slug(kind)
  // While collapsed, the chosen value comes first and at most eight values are shown.
  val visible: List<GameRef> = if (expanded.value || values.size <= 8) {
    values
  } else {
    (values.filter { it.slug == chosen } + values.filter { it.slug != chosen }).take(8)
  }
  val title: String = stringResource(titleRes)
  // The heading switches to the chosen-format string when the group has a selection, so the state
  // is visible while collapsed.
  val heading: String = if (chosen != null) stringResource(R.string.game_filter_group_chosen, title) else title
  KeyLabel(
    heading,
    Modifier
      .padding(top = RespawnSpacing.s3, bottom = RespawnSpacing.s1),
  )
  FlowRow(horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2)) {
    // At most one chip per group is selected, since selection compares against the single slug
    // that filter.slug returns for this kind.
    for (ref in visible) {
      val name: String = ref.name
      val selected: Boolean = ref.slug == chosen
      // Selecting sets this kind's slug, replacing any earlier pick. Deselecting passes null and
      // clears the kind. Both update only the pending filter.
      RespawnFilterChip(
        name,
        selected,
        { nowSelected: Boolean ->
          onPending(filter.with(kind, if (nowSelected) ref.slug else null))
        },
      )
    }
    // values.size minus 8 is the count of hidden values. Once expanded, the chip is gone and the
    // group stays expanded.
    if (!expanded.value && values.size > 8) {
      val moreLabel: String = stringResource(R.string.game_filter_more, values.size - 8)
      RespawnDropdownChip(
        moreLabel,
        {
          expanded.value = true
        },
      )
    }
  }
}

// Shows the chosen developer and series filters as removable chips.
@Composable
private fun ChosenFromGames(
  filter: GameFilter,
  names: Map<GameFacetRef, String>,
  onPending: (GameFilter) -> Unit,
) {
  // Developer and series can only be removed here. The sheet offers no way to add them.
  for (pair in listOf(GameFilterKind.Developer to R.string.game_filter_developer, GameFilterKind.Series to R.string.game_filter_series)) {
    val kind: GameFilterKind = pair.component1()
    val labelRes: Int = pair.component2()
    val slug: String? = filter.slug(kind)
    if (slug != null) {
      // Names come from FilterSheetHost's resolved headers. A missing entry shows the slug in both
      // the label and the remove description.
      val name: String? = names[GameFacetRef(kind, slug)]
      val label: String = stringResource(labelRes)
      KeyLabel(
        label,
        Modifier
          .padding(top = RespawnSpacing.s3, bottom = RespawnSpacing.s1),
      )
      RespawnInputChip(
        if (name != null) name else slug,
        stringResource(R.string.game_filter_remove, if (name != null) name else slug),
        {
          onPending(filter.with(kind, null))
        },
      )
    }
  }
  // This note always ends the scrolling column, whether or not a developer or series is set.
  val fromGames: String = stringResource(R.string.game_filter_from_games)
  Text(
    fromGames,
    Modifier
      .padding(vertical = RespawnSpacing.s3),
    color = RespawnTheme.colors.textMuted,
    style = MaterialTheme.typography.bodySmall,
  )
}
