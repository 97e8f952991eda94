/*
 * Renders the global search screen and routes the user from a query to the content it finds.
 * SearchScreen looks up a SearchRepository under a saved id and gathers the search history and the
 * tag and category catalog into state and callbacks. It hands all of these to SearchContent, which
 * chooses a body from the repository's SearchPhase: idle suggestions, a too-short hint, a skeleton
 * or earlier results while searching, results, or a failure. Results builds the counted tabs and
 * shows either the "All" preview, with up to three items per non-empty section, or one paged
 * section list. Opening a post, game, test or author records the current query in history before
 * navigating, while tags and categories navigate without recording.
 */
package media.respawn.app.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import media.respawn.app.R
import media.respawn.app.ui.article.blocks.ArticleImage
import media.respawn.app.ui.components.AvatarSize
import media.respawn.app.ui.components.EmptyState
import media.respawn.app.ui.components.PostRowCard
import media.respawn.app.ui.components.RespawnAvatar
import media.respawn.app.ui.components.RespawnBanner
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.components.SkeletonContainer
import media.respawn.app.ui.components.SkeletonLine
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.components.compactCountUnits
import media.respawn.app.ui.components.formatCompactCount
import media.respawn.app.ui.feed.cardCover
import media.respawn.app.ui.feed.coverPainter
import media.respawn.app.ui.feed.postCardUi
import media.respawn.app.ui.feed.rowCoverWidth
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.taxonomy.LoadFailedState
import media.respawn.app.ui.taxonomy.TaxonomyChip
import media.respawn.app.ui.taxonomy.TaxonomyChipFlow
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.app.ui.video.WithVideoHost
import media.respawn.shared.api.models.Category
import media.respawn.shared.api.models.ResolvedMedia
import media.respawn.shared.api.models.SearchAuthor
import media.respawn.shared.api.models.SearchGame
import media.respawn.shared.api.models.SearchTest
import media.respawn.shared.api.models.Tag
import media.respawn.shared.search.SearchOverview
import media.respawn.shared.search.SearchPhase
import media.respawn.shared.search.SearchRepository
import media.respawn.shared.search.SearchSection
import media.respawn.shared.search.SearchState
import media.respawn.shared.search.SectionResults
import media.respawn.shared.taxonomy.CatalogLoad

/**
 * Global search: a top bar hosting the [SearchField], and — driven by the shared
 * [SearchRepository] — the empty/hint states, an "All" results list previewing
 * each section, or one flat section per count tab.
 */
@Composable
public fun SearchScreen(discovery: DiscoveryEnvironment, navigation: SearchNavigation) {
    // The id survives recreation through rememberSaveable, so the screen asks discovery.searches
    // for the same key again after a rotation or a process restore.
    val id = rememberSaveable { java.util.UUID.randomUUID().toString() }
    val repository = remember(discovery, id) { discovery.searches[id] }
    // The TextFieldValue saver keeps both the text and the cursor or selection across recreation,
    // not just the string.
    var field by rememberSaveable(stateSaver = androidx.compose.ui.text.input.TextFieldValue.Saver) {
        mutableStateOf(androidx.compose.ui.text.input.TextFieldValue())
    }
    // The selected tab is saved on its own and is not reset by a new query, so a user on the Games
    // tab stays there while typing.
    var tab by rememberSaveable { mutableStateOf(SearchTab.All) }
    // Saved so that the auto-focus below runs only once: after recreation the flag is already true
    // and the keyboard is not forced open again.
    var focused by rememberSaveable { mutableStateOf(false) }
    val focus = remember { FocusRequester() }

    // Bring a fresh repository in line with the restored field.
    LaunchedEffect(repository) {
        // Nothing is sent when the repository already holds the field's text, so a repository that
        // kept its state is not queried again. When the repository is new but the field was
        // restored, the text is both input and submitted so that results reappear without a key
        // press.
        if (repository.state.value.input != field.text) {
            repository.input(field.text)
            repository.submit()
        }
    }
    // LaunchedEffect(Unit) runs each time this composable enters composition; the saved flag is
    // what limits the focus request to the first entry.
    LaunchedEffect(Unit) {
        if (!focused) {
            focus.requestFocus()
            focused = true
        }
    }
    // Populate the "Popular tags" chips and the "Categories" chips.
    val catalog = discovery.catalog
    // Keyed on the catalog instance, so both loads run again only if discovery supplies a
    // different catalog.
    LaunchedEffect(catalog) {
        catalog.loadPopularTags()
        catalog.loadCategories()
    }

    val state by repository.state.collectAsState()
    // History is a flow that needs a start value; the empty list hides the recent-queries section
    // until the first entry list arrives.
    val recent by discovery.history.entries.collectAsState(initial = emptyList())
    val popular by catalog.popularTags.collectAsState()
    val categories by catalog.categories.collectAsState()

    // Records the repository's query, not the raw field text, before navigating; when state.query
    // is null nothing is recorded and open still runs.
    fun recordThen(open: () -> Unit) {
        state.query?.let(discovery::recordQuery)
        open()
    }

    // Typing only calls input on the repository; submit and the history record happen on the
    // keyboard action or on a recent-query tap. A recent tap rewrites the field with the cursor at
    // the end (selection at query.length) and then inputs, submits and records that query. Catalog
    // loads that are not Loaded become empty lists, which hides their chip sections.
    SearchContent(
        field = field,
        onFieldChange = { field = it; repository.input(it.text) },
        onSubmit = {
            repository.submit()
            discovery.recordQuery(field.text)
        },
        focusRequester = focus,
        state = state,
        recent = recent,
        popularTags = (popular as? CatalogLoad.Loaded)?.value ?: emptyList(),
        categories = (categories as? CatalogLoad.Loaded)?.value ?: emptyList(),
        tab = tab,
        onSelectTab = { tab = it },
        onLoadMore = repository::loadMore,
        onRetry = repository::retry,
        onRecent = { query ->
            field = androidx.compose.ui.text.input.TextFieldValue(
                text = query,
                selection = androidx.compose.ui.text.TextRange(query.length),
            )
            repository.input(query)
            repository.submit()
            discovery.recordQuery(query)
        },
        onForgetRecent = discovery::forgetQuery,
        onClearRecent = discovery::clearQueries,
        navigation = SearchNavigation(
            onBack = navigation.onBack,
            onOpenPost = { post -> recordThen { navigation.onOpenPost(post) } },
            onOpenGame = { slug -> recordThen { navigation.onOpenGame(slug) } },
            onOpenTest = { testId -> recordThen { navigation.onOpenTest(testId) } },
            onOpenAuthor = { username -> recordThen { navigation.onOpenAuthor(username) } },
            onOpenTag = navigation.onOpenTag,
            onOpenCategory = navigation.onOpenCategory,
            onOpenAllTags = navigation.onOpenAllTags,
        ),
    )
}

/**
 * Holds no state of its own: the field, phase, history, catalog lists and the selected tab all
 * arrive as parameters, and every change goes back out through the callbacks.
 */
@Composable
public fun SearchContent(
    field: androidx.compose.ui.text.input.TextFieldValue,
    onFieldChange: (androidx.compose.ui.text.input.TextFieldValue) -> Unit,
    onSubmit: () -> Unit,
    focusRequester: FocusRequester,
    state: SearchState,
    recent: List<String>,
    popularTags: List<Tag>,
    categories: List<Category>,
    tab: SearchTab,
    onSelectTab: (SearchTab) -> Unit,
    onLoadMore: (SearchSection) -> Unit,
    onRetry: () -> Unit,
    onRecent: (String) -> Unit,
    onForgetRecent: (String) -> Unit,
    onClearRecent: () -> Unit,
    navigation: SearchNavigation,
) {
    // The top bar stays fixed while the body below it changes with the phase.
    Column(Modifier.fillMaxSize().background(RespawnTheme.colors.background)) {
        SearchTopBar(
            value = field,
            onValueChange = onFieldChange,
            onSubmit = onSubmit,
            focusRequester = focusRequester,
            onBack = navigation.onBack,
        )
        // Each SearchPhase maps to exactly one body: Idle to suggestions, TooShort to a hint,
        // Searching to a skeleton or earlier results, Found to results, and Failed to a retry
        // hint.
        when (val phase = state.phase) {
            SearchPhase.Idle -> Suggestions(
                recent = recent,
                popularTags = popularTags,
                categories = categories,
                onRecent = onRecent,
                onForgetRecent = onForgetRecent,
                onClearRecent = onClearRecent,
                navigation = navigation,
            )
            SearchPhase.TooShort -> Hint {
                EmptyState(
                    icon = SearchIcons.Search,
                    title = stringResource(R.string.search_too_short_title),
                    body = stringResource(R.string.search_too_short_body),
                )
            }
            is SearchPhase.Searching -> {
                // The rate-limit banner sits above whatever the Searching branch shows, whether
                // that is the skeleton or the earlier results.
                if (phase.rateLimited) RateLimitedBanner()
                val shown = phase.shown
                // A null shown overview means no earlier results exist yet (a cold search), so the
                // skeleton appears in place of a list.
                if (shown == null) ResultsSkeleton() else {
                    // Earlier results stay visible while the new query runs:
                    // the thin indicator signals the requery without blanking the list.
                    LinearProgressIndicator(
                        Modifier.fillMaxWidth().heightIn(max = 2.dp),
                        color = RespawnTheme.colors.primary,
                        trackColor = RespawnTheme.colors.contrast,
                    )
                    // Receives the same arguments as the Found branch, so the tabs and counts look
                    // the same while a requery is running.
                    Results(
                        overview = shown,
                        tab = tab,
                        onSelectTab = onSelectTab,
                        onLoadMore = onLoadMore,
                        onRetry = onRetry,
                        popularTags = popularTags,
                        navigation = navigation,
                    )
                }
            }
            is SearchPhase.Found -> Results(
                overview = phase.overview,
                tab = tab,
                onSelectTab = onSelectTab,
                onLoadMore = onLoadMore,
                onRetry = onRetry,
                popularTags = popularTags,
                navigation = navigation,
            )
            is SearchPhase.Failed -> Hint {
                // The failure hint reuses the same retry callback that the section footers use.
                LoadFailedState(
                    title = stringResource(R.string.search_failed_title),
                    failure = phase.failure,
                    onRetry = onRetry,
                )
            }
        }
    }
}

@Composable
private fun SearchTopBar(
    value: androidx.compose.ui.text.input.TextFieldValue,
    onValueChange: (androidx.compose.ui.text.input.TextFieldValue) -> Unit,
    onSubmit: () -> Unit,
    focusRequester: FocusRequester,
    onBack: () -> Unit,
) {
    // Applies only the top and horizontal safe-drawing insets, and keeps at least 56 dp of height.
    // The field's weight(1f) gives it all the width the back button leaves over.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(RespawnTheme.colors.background)
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal))
            .heightIn(min = 56.dp)
            .padding(start = RespawnSpacing.s1, end = RespawnSpacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RespawnIconButton(
            icon = RespawnIcons.arrowLeft,
            contentDescription = stringResource(R.string.action_back),
            onClick = onBack,
        )
        SearchField(
            value = value,
            onValueChange = onValueChange,
            placeholder = stringResource(R.string.search_placeholder),
            onSearch = onSubmit,
            focusRequester = focusRequester,
            modifier = Modifier.weight(1f),
        )
    }
}

/** Shows a hint (too short, failed, empty section) top-centered in a scrollable viewport. */
@Composable
private fun Hint(content: @Composable () -> Unit) {
    // Fills the body and scrolls vertically, so a tall empty or error state can still be reached
    // on a short screen or with the keyboard open.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = RespawnSpacing.gutter),
        contentAlignment = Alignment.TopCenter,
    ) {
        content()
    }
}

@Composable
private fun RateLimitedBanner() {
    // Shown as a warning-toned banner padded to the screen gutter, with the alert icon.
    RespawnBanner(
        text = stringResource(R.string.search_rate_limited_body),
        tone = StateTone.Warning,
        modifier = Modifier.padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s2),
        icon = RespawnIcons.alert,
        title = stringResource(R.string.error_rate_limited_title),
    )
}

// ── Idle suggestions ───────────────────────────────────────────────────────────

@Composable
private fun Suggestions(
    recent: List<String>,
    popularTags: List<Tag>,
    categories: List<Category>,
    onRecent: (String) -> Unit,
    onForgetRecent: (String) -> Unit,
    onClearRecent: () -> Unit,
    navigation: SearchNavigation,
) {
    // Sections appear in a fixed order: recent queries, popular tags, then categories, each left
    // out when its list is empty. The bottom padding keeps the last chips clear of the screen
    // edge.
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = RespawnSpacing.s6)) {
        if (recent.isNotEmpty()) {
            item(key = "recent") {
                SectionHeader(
                    title = stringResource(R.string.search_recent),
                    action = stringResource(R.string.search_recent_clear),
                    onAction = onClearRecent,
                )
            }
            // Keys come from the query text, so a row keeps its identity when the history order
            // changes.
            items(recent.size, key = { "recent:${recent[it]}" }) { index ->
                val query = recent[index]
                RecentQueryRow(
                    query = query,
                    onClick = { onRecent(query) },
                    onRemove = { onForgetRecent(query) },
                )
            }
        }
        // Hidden entirely when there are no tags — the rest of the idle screen still works.
        popularTagsItems(this, popularTags, navigation)
        if (categories.isNotEmpty()) {
            item(key = "categories") {
                Column {
                    SectionHeader(title = stringResource(R.string.search_categories))
                    TaxonomyChipFlow(Modifier.padding(horizontal = RespawnSpacing.gutter)) {
                        // Each chip opens its category by slug; tapping a category does not record
                        // a search query.
                        categories.forEach { category ->
                            TaxonomyChip(category.name, { navigation.onOpenCategory(category.slug) })
                        }
                    }
                }
            }
        }
    }
}

/**
 * The popular tags as chip-flow pills under a header linking to all tags.
 * Emits nothing for an empty list.
 */
private fun popularTagsItems(
    scope: LazyListScope,
    tags: List<Tag>,
    navigation: SearchNavigation,
) {
    // Returning before adding any item means no header is shown either, so an empty tag list
    // leaves no orphan "All tags" link.
    if (tags.isEmpty()) return
    scope.item(key = "popular-tags") {
        Column {
            SectionHeader(
                title = stringResource(R.string.search_popular_tags),
                action = stringResource(R.string.search_all_tags),
                onAction = navigation.onOpenAllTags,
            )
            TaxonomyChipFlow(Modifier.padding(horizontal = RespawnSpacing.gutter)) {
                tags.forEach { tag ->
                    TaxonomyChip(tag.name, { navigation.onOpenTag(tag.slug) }, hash = true)
                }
            }
        }
    }
}

/** A few shimmering rows shown on a cold search, before any results arrive. */
@Composable
private fun ResultsSkeleton() {
    SkeletonContainer(
        contentDescription = stringResource(R.string.search_loading),
        modifier = Modifier.fillMaxWidth().padding(RespawnSpacing.gutter),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s3)) {
            // Even indexes get 90% width and odd ones 60%; with four rows the widths run 0.9, 0.6,
            // 0.9, 0.6.
            repeat(SKELETON_ROWS) {
                SkeletonLine(Modifier.fillMaxWidth(if (it % 2 == 0) 0.9f else 0.6f).height(64.dp))
            }
        }
    }
}

// ── Results ────────────────────────────────────────────────────────────────────

@Composable
private fun Results(
    overview: SearchOverview,
    tab: SearchTab,
    onSelectTab: (SearchTab) -> Unit,
    onLoadMore: (SearchSection) -> Unit,
    onRetry: () -> Unit,
    popularTags: List<Tag>,
    navigation: SearchNavigation,
) {
    // The All tab has no section and so no badge; every other tab shows a compact count, or no
    // badge when sectionCount returns null.
    val units = compactCountUnits()
    fun count(section: SearchSection): String? =
        sectionCount(overview, section)?.let { formatCompactCount(it, units) }
    val tabs = SearchTab.entries.map { entry ->
        CountedTab(tabLabel(entry), entry.section?.let(::count))
    }
    // Tabs are built by mapping over SearchTab.entries, so a row index and an enum ordinal match
    // and entries[it] maps a tap back to its tab.
    SearchTabRow(tabs = tabs, selectedIndex = tab.ordinal, onSelect = { onSelectTab(SearchTab.entries[it]) })

    // An empty overview shows NothingFound whatever the selected tab is; otherwise a null section
    // means the All view.
    val section = tab.section
    when {
        overview.isEmpty -> NothingFound(
            query = overview.query,
            popularTags = popularTags,
            navigation = navigation,
        )
        section == null -> {
            // A new LazyListState per query starts each new result set at the top.
            val state = remember(overview.query) { LazyListState() }
            AllResults(overview, state, onSelectTab, navigation)
        }
        else -> {
            // Keyed on both the query and the section, so switching tabs or queries scrolls back
            // to the top.
            val state = remember(overview.query, section) { LazyListState() }
            SectionList(overview, section, state, onLoadMore, onRetry, navigation)
        }
    }
}

/**
 * An exhaustive when over SearchTab, so a new tab cannot compile until it has a label here.
 */
@Composable
private fun tabLabel(tab: SearchTab): String = stringResource(
    when (tab) {
        SearchTab.All -> R.string.search_tab_all
        SearchTab.Posts -> R.string.search_tab_posts
        SearchTab.Games -> R.string.search_tab_games
        SearchTab.Tests -> R.string.search_tab_tests
        SearchTab.Authors -> R.string.search_tab_authors
    },
)

/**
 * The honest total for a tab's count badge: the posts section's server page
 * total, else the loaded items count once an endless scroll has drained it.
 */
private fun sectionCount(overview: SearchOverview, section: SearchSection): Int? = when (section) {
    // Only posts have a server total, which may itself be null. Other sections count their loaded
    // items only after the end is reached; for example, 20 games loaded with more pending give
    // null, and 23 games with endReached give 23.
    SearchSection.Posts -> overview.postsTotal
    else -> overview.section(section).takeIf { it.endReached }?.items?.size
}

@Composable
private fun AllResults(
    overview: SearchOverview,
    state: LazyListState,
    onSelectTab: (SearchTab) -> Unit,
    navigation: SearchNavigation,
) {
    val units = compactCountUnits()
    // The list is wrapped in WithVideoHost, and its modifier is chained into the LazyColumn's
    // modifier.
    WithVideoHost { videoHostModifier ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().then(videoHostModifier).testTag(SEARCH_RESULTS_TAG),
            state = state,
            contentPadding = PaddingValues(bottom = RespawnSpacing.s6),
        ) {
            // The All view uses this fixed order, which differs from the tab row, and puts posts
            // last.
            val order = listOf(SearchTab.Games, SearchTab.Tests, SearchTab.Authors, SearchTab.Posts)
            for (tab in order) {
                // Every tab in this list maps to a section; a null here throws
                // IllegalStateException.
                val section = checkNotNull(tab.section)
                val results = overview.section(section)
                // The "All" view shows up to three of each non-empty section.
                if (results.items.isEmpty()) continue
                item(key = "header:${section.raw}") {
                    // No link when the preview already shows the whole section;
                    // the link carries the total when it is known.
                    val total = sectionCount(overview, section)
                    // The link is hidden when the preview already holds the whole section (for
                    // example 2 items with the end reached). It shows the total when one is known
                    // (10 loaded, total 42 gives the counted label with 42), and a plain "All"
                    // label otherwise. Three or fewer items without the end reached still get a
                    // link, because more may exist.
                    val countFooter = when {
                        results.items.size <= PREVIEW_ITEMS && results.endReached -> null
                        total != null ->
                            stringResource(
                                R.string.search_all_count,
                                formatCompactCount(total, units),
                            )
                        else -> stringResource(R.string.search_all)
                    }
                    // Tapping the header action switches to that section's tab rather than
                    // navigating away.
                    SectionHeader(
                        title = tabLabel(tab),
                        action = countFooter,
                        onAction = { onSelectTab(tab) },
                    )
                }
                // PREVIEW_ITEMS caps each section at three rows in this view.
                sectionItems(this, section, overview, PREVIEW_ITEMS, navigation)
            }
        }
    }
}

@Composable
private fun SectionList(
    overview: SearchOverview,
    section: SearchSection,
    state: LazyListState,
    onLoadMore: (SearchSection) -> Unit,
    onRetry: () -> Unit,
    navigation: SearchNavigation,
) {
    val results = overview.section(section)
    // An empty section returns early, before the load-more watcher is set up, so an empty tab
    // never asks for more.
    if (results.items.isEmpty()) {
        Hint {
            EmptyState(
                icon = SearchIcons.Search,
                title = stringResource(R.string.search_no_section_results),
            )
        }
        return
    }
    // Receives the list state, the section's revision and its canLoadMore flag, and calls
    // onLoadMore for this section only.
    LoadMoreNearEnd(
        listState = state,
        revision = results.revision,
        canLoadMore = results.canLoadMore,
        onLoadMore = { onLoadMore(section) },
    )
    WithVideoHost { videoHostModifier ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().then(videoHostModifier).testTag(SEARCH_RESULTS_TAG),
            state = state,
            contentPadding = PaddingValues(top = RespawnSpacing.s2, bottom = RespawnSpacing.s6),
        ) {
            sectionItems(this, section, overview, limit = null, navigation)
            // The footer comes after every item and receives the section's loading and failure
            // state plus the retry callback.
            item(key = "footer:${section.raw}") {
                MoreFooter(loading = results.loading, failure = results.failure, onRetry = onRetry)
            }
        }
    }
}

/** The [limit]-bounded prefix the "All" view previews of a section's items. */
private fun <T> shown(results: SectionResults<out T>, limit: Int?): List<T> =
    if (limit == null) results.items else results.items.take(limit)

/**
 * Adds one lazy item per shown result; a null limit shows every loaded item. Each key is prefixed
 * with its type, so equal ids in different sections do not collide in the All list.
 */
private fun sectionItems(
    scope: LazyListScope,
    section: SearchSection,
    overview: SearchOverview,
    limit: Int?,
    navigation: SearchNavigation,
) {
    when (section) {
        SearchSection.Posts -> {
            val posts = shown(overview.posts, limit)
            scope.items(posts.size, key = { "post:${posts[it].id}" }) { index ->
                val post = posts[index]
                // Post rows reuse the feed's card model and row cover width, and pass the whole
                // post to navigation instead of an id.
                PostRowCard(
                    post = postCardUi(post),
                    onClick = { navigation.onOpenPost(post) },
                    cover = cardCover(post.cover, rowCoverWidth),
                    modifier = Modifier.padding(horizontal = RespawnSpacing.gutter, vertical = 6.dp),
                )
            }
        }
        SearchSection.Games -> {
            val games = shown(overview.games, limit)
            scope.items(games.size, key = { "game:${games[it].id}" }) { index ->
                GameRow(games[index], navigation)
            }
        }
        SearchSection.Tests -> {
            val tests = shown(overview.tests, limit)
            scope.items(tests.size, key = { "test:${tests[it].id}" }) { index ->
                TestRow(tests[index], navigation)
            }
        }
        SearchSection.Authors -> {
            val authors = shown(overview.authors, limit)
            scope.items(authors.size, key = { "author:${authors[it].id}" }) { index ->
                AuthorRow(authors[index], navigation)
            }
        }
    }
}

@Composable
private fun GameRow(game: SearchGame, navigation: SearchNavigation) {
    // Falls back to the slug when the name is null or blank, so a row never has an empty title.
    val name = game.name?.takeIf { it.isNotBlank() } ?: game.slug
    ResultRow(
        title = name,
        subtitle = stringResource(R.string.search_game),
        onClick = { navigation.onOpenGame(game.slug) },
        image = { ResultImage(game.logo) },
    )
}

@Composable
private fun TestRow(test: SearchTest, navigation: SearchNavigation) {
    // The test's cover is used as its image; it is null-safe through ResultImage.
    ResultRow(
        title = test.title,
        subtitle = stringResource(R.string.search_test),
        onClick = { navigation.onOpenTest(test.id) },
        image = { ResultImage(test.cover) },
    )
}

@Composable
private fun AuthorRow(author: SearchAuthor, navigation: SearchNavigation) {
    // The display name falls back to the username, and the same name feeds the avatar. postsCount
    // both selects the plural form and fills in the number.
    val name = author.name?.takeIf { it.isNotBlank() } ?: author.username
    ResultRow(
        title = name,
        subtitle = stringResource(
            R.string.search_author_line,
            author.username,
            pluralStringResource(R.plurals.search_author_posts, author.postsCount, author.postsCount),
        ),
        onClick = { navigation.onOpenAuthor(author.username) },
        image = {
            RespawnAvatar(
                name = name,
                size = AvatarSize.Medium,
                photo = coverPainter(author.avatar, ResultImageSize),
            )
        },
    )
}

@Composable
private fun ResultImage(media: ResolvedMedia?) {
    // A null media draws a contrast-filled box of the same size and shape, so rows with and
    // without images line up.
    val shape = MaterialTheme.shapes.small
    val modifier = Modifier.size(ResultImageSize).clip(shape)
    if (media == null) {
        Box(modifier.background(RespawnTheme.colors.contrast))
    } else {
        // Converts ResultImageSize from dp to pixels at the current density (for example, 48 dp at
        // density 2 gives 96 px) for the image request width.
        ArticleImage(media, null, with(LocalDensity.current) { ResultImageSize.roundToPx() }, modifier)
    }
}

@Composable
private fun NothingFound(query: String, popularTags: List<Tag>, navigation: SearchNavigation) {
    // The query goes into the title, and popular tags follow as ways to continue browsing.
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = RespawnSpacing.s6)) {
        item(key = "nothing") {
            EmptyState(
                icon = SearchIcons.Search,
                title = stringResource(R.string.search_nothing_found, query),
                body = stringResource(R.string.search_nothing_found_body),
                modifier = Modifier.padding(horizontal = RespawnSpacing.gutter),
            )
        }
        // Popular tags follow the empty state here too.
        popularTagsItems(this, popularTags, navigation)
    }
}

/**
 * Set as the test tag on both the All list and the single-section list.
 */
public const val SEARCH_RESULTS_TAG: String = "search-results"

/**
 * Used both as the All-view preview limit and as the threshold below which the "see all" link is
 * dropped once a section has ended.
 */
private const val PREVIEW_ITEMS = 3
/** Shimmer rows shown on a cold search. */
private const val SKELETON_ROWS = 4
