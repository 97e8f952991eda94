/*
 * Builds the Games home screen from several catalog loads. GamesHomeScreen asks the catalog for
 * three month loads (previous, current, next), the genre facets and a list with a default
 * GameFilter. It starts them in one launched effect, collects their state flows and folds them
 * into a GamesHomeState. GamesHomeContent renders that state as a lazy column. Each section
 * (genres, releases, popular) picks a failure row, a skeleton or its content from its own load, so
 * one failure replaces only that section. A single retry callback retries every load at once, and
 * map and combined reshape CatalogLoad values for the state.
 */
package media.respawn.app.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import media.respawn.app.R
import media.respawn.app.ui.components.RespawnDivider
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.SkeletonBlock
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.CalendarGame
import media.respawn.shared.api.models.GameCalendar
import media.respawn.shared.api.models.GameRef
import media.respawn.shared.games.CalendarMonth
import media.respawn.shared.games.GameFacetRef
import media.respawn.shared.games.GameFilter
import media.respawn.shared.games.GameFilterKind
import media.respawn.shared.games.dayOfMonth
import media.respawn.shared.games.displayName
import media.respawn.shared.games.recentReleases
import media.respawn.shared.games.upcomingReleases
import media.respawn.shared.paging.PagedListStage
import media.respawn.shared.taxonomy.CatalogLoad

/**
 * Caps the popular cards shown and also sets how many skeleton rows stand in for them while
 * loading.
 */
private const val POPULAR_GAMES = 5
/**
 * Caps the tiles on each release shelf, so 14 upcoming games show as 10 tiles.
 */
private const val SHELF_GAMES = 10

/**
 * Test tag put on the home LazyColumn.
 */
const val GAMES_HOME_TAG = "games-home"

/** The Games root: starts the catalog loads and renders the home from their states. */
@Composable
fun GamesHomeScreen(
    environment: GamesEnvironment,
    navigation: GamesHomeNavigation,
) {
    val catalog = environment.catalog
    val today = rememberCatalogToday()
    // Recomputed only when today changes, so the month loads below are rebuilt only across a month
    // boundary or a catalog change.
    val currentMonth = remember(today) { monthOf(today) }
    // The order previous, current, next matters: CalendarCard reads index 1 as the current month
    // when nothing lies ahead.
    val months = remember(catalog, currentMonth) {
        listOf(currentMonth.previous(), currentMonth, currentMonth.next()).map(catalog::month)
    }
    // Remembered per catalog, so recomposition reuses the same list object and its state flows
    // instead of asking for a new list.
    val popular = remember(catalog) { catalog.list(GameFilter()) }

    // Starts the facets, the three months and the popular list.
    LaunchedEffect(catalog, months) {
        catalog.facets.start()
        months.forEach { it.start() }
        popular.start()
    }

    // Each flow is collected here, so any change in a load recomposes the whole screen.
    val facets by catalog.facets.state.collectAsState()
    // collectAsState is called in a loop, but months always holds exactly three entries, so the
    // call order stays stable across recompositions.
    val monthLoads = months.map { it.state.collectAsState().value }
    val popularState by popular.state.collectAsState()
    // total stays null until the catalog count is known; the search hint falls back to a plain
    // label until then.
    val total by popular.total.collectAsState()

    // Genres are narrowed from the facets to just their genre list, and the three month loads are
    // merged into one load for the release section.
    GamesHomeContent(
        state = GamesHomeState(
            today = today,
            genres = facets.map { it.genres },
            months = combined(monthLoads),
            popular = popularState,
            total = total,
        ),
        navigation = navigation,
        onRetry = {
            catalog.facets.retry()
            months.forEach { it.retry() }
            popular.retry()
        },
    )
}

/** Maps the loaded value, keeping every other state as it is. */
@Suppress("UNCHECKED_CAST")
inline fun <T, R> CatalogLoad<T>.map(transform: (T) -> R): CatalogLoad<R> = when (this) {
    is CatalogLoad.Loaded -> CatalogLoad.Loaded(transform(value))
    is CatalogLoad.Failed -> this as CatalogLoad<R>
    // Loading and NotLoaded are matched as plain objects, so they come back unchanged; only a
    // Loaded value runs transform.
    CatalogLoad.Loading -> CatalogLoad.Loading
    CatalogLoad.NotLoaded -> CatalogLoad.NotLoaded
}

/** Collapses the loads into "all" once every one has loaded, "any failed" eagerly. */
@Suppress("UNCHECKED_CAST")
fun <T> combined(loads: List<CatalogLoad<T>>): CatalogLoad<List<T>> {
    // The first Failed wins even if others are still loading, e.g. [Loaded, Failed, Loading]
    // yields that Failed.
    loads.firstOrNull { it is CatalogLoad.Failed }?.let { return it as CatalogLoad<List<T>> }
    // Loaded values are kept in input order, so the result lines up with the months list.
    val loaded = loads.mapNotNull { (it as? CatalogLoad.Loaded<out T>)?.value }
    // Anything short of all loaded reads as Loading, NotLoaded included: [Loaded, NotLoaded,
    // Loaded] gives 2 of 3, so Loading. An empty input gives Loaded(emptyList) because 0 equals 0.
    return if (loaded.size == loads.size) CatalogLoad.Loaded(loaded) else CatalogLoad.Loading
}

/**
 * Renders the Games home from [state]: the search entry, the genre strip,
 * the release shelves and the popular list.
 *
 * Each section degrades to its own failure row, so a broken genre list only
 * replaces the strip.
 */
@Composable
fun GamesHomeContent(
    state: GamesHomeState,
    navigation: GamesHomeNavigation,
    onRetry: () -> Unit,
) {
    // Derived from state.today so the top bar's calendar action opens the same month the screen
    // treats as current.
    val currentMonth = monthOf(state.today)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(RespawnTheme.colors.background),
    ) {
        // The calendar action opens the current month.
        RespawnTopAppBar(
            title = stringResource(R.string.tab_games),
            actions = {
                RespawnIconButton(
                    icon = RespawnIcons.calendar,
                    contentDescription = stringResource(R.string.game_calendar_title),
                    onClick = { navigation.onOpenCalendar(currentMonth) },
                )
            },
        )
        // Remembered here so the scroll position survives recomposition of the list content.
        val listState = rememberLazyListState()
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .testTag(GAMES_HOME_TAG),
            state = listState,
            contentPadding = PaddingValues(bottom = RespawnSpacing.s6),
        ) {
            // Tapping opens the search screen; the hint carries the catalog's
            // total once it is known.
            item(key = "search") {
                // With a total, the plural form is chosen by the count and shown with
                // groupedNumber formatting. With a null total, the plain search string is used.
                val total = state.total
                val hint = total?.let {
                    pluralStringResource(R.plurals.game_search_placeholder, it, groupedNumber(it))
                } ?: stringResource(R.string.game_search)
                SearchEntry(
                    placeholder = hint,
                    onClick = navigation.onOpenSearch,
                    modifier = Modifier.padding(horizontal = RespawnSpacing.gutter),
                )
            }

            // The genre strip sits right under the search entry and handles its own failure and
            // loading states.
            item(key = "genres") {
                GenreChips(
                    genres = state.genres,
                    navigation = navigation,
                    onRetry = onRetry,
                )
            }

            // The release and popular helpers add their own keyed items; their call order sets the
            // order on screen.
            releaseItems(state, navigation, onRetry)

            popularItems(state, navigation, onRetry)
        }
    }
}

/** The genre strip: a horizontally scrolling chip row, ending with the all-filters chip. */
@Composable
private fun GenreChips(
    genres: CatalogLoad<List<GameRef>>,
    navigation: GamesHomeNavigation,
    onRetry: () -> Unit,
) {
    // A failed genre load replaces the whole strip, all-filters chip included, and returns before
    // the row is built.
    if (genres is CatalogLoad.Failed) {
        SectionFailed(
            title = stringResource(R.string.game_genres_failed),
            failure = genres.failure,
            onRetry = onRetry,
        )
        return
    }
    // Remembered so the chip row keeps its horizontal offset across recompositions.
    val scroll = rememberScrollState()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(scroll)
            .padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s1),
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
    ) {
        (genres as? CatalogLoad.Loaded<List<GameRef>>)?.value?.forEach { genre ->
            val facet = GameFacetRef(GameFilterKind.Genre, genre.slug)
            // Each genre builds a Genre facet from its slug, opening the catalog filtered by that
            // facet and passing the facet along. While genres are Loading or NotLoaded the cast
            // fails and no genre chips appear.
            LinkChip(
                label = genre.name,
                onClick = { navigation.onOpenCatalog(GameFilter.of(facet), facet) },
            )
        }
        // Always appended last, even while genres load, and opens the catalog with a default
        // filter and no facet.
        LinkChip(
            label = stringResource(R.string.game_all_filters),
            icon = GameIcons.filter,
            onClick = { navigation.onOpenCatalog(GameFilter(), null) },
        )
    }
}

/** The calendar card and the upcoming and recent release shelves, all fed by the months. */
private fun LazyListScope.releaseItems(
    state: GamesHomeState,
    navigation: GamesHomeNavigation,
    onRetry: () -> Unit,
) {
    // Without the months neither the calendar nor the shelves have anything to
    // show, so one failure card stands in for all of them.
    when (val months = state.months) {
        is CatalogLoad.Failed -> item(key = "months-failed") {
            // A single failure card replaces the calendar card and both shelves.
            SectionFailed(
                title = stringResource(R.string.game_releases_failed),
                failure = months.failure,
                onRetry = onRetry,
            )
        }

        is CatalogLoad.Loaded -> {
            // Both lists come from the same loaded months and today; the shelves below are built
            // only from these two lists.
            val upcoming = upcomingReleases(months.value, state.today)
            val recent = recentReleases(months.value, state.today)
            // The calendar card shows even when no release lies ahead.
            item(key = "calendar") {
                // first is null when upcoming is empty, which switches the card to its
                // nothing-ahead form.
                CalendarCard(
                    first = upcoming.firstOrNull(),
                    months = months.value,
                    navigation = navigation,
                    modifier = Modifier.padding(RespawnSpacing.gutter),
                )
            }
            // The title and shelf appear only when there are upcoming games, so no empty shelf is
            // shown.
            if (upcoming.isNotEmpty()) {
                item(key = "upcoming-title") {
                    // The action opens the calendar at the month of the first upcoming game;
                    // upcoming is non-empty in this branch, so first() does not throw.
                    GameSectionTitle(
                        title = stringResource(R.string.game_upcoming),
                        modifier = Modifier.padding(horizontal = RespawnSpacing.gutter),
                        action = stringResource(R.string.game_all),
                        onAction = {
                            navigation.onOpenCalendar(monthOf(upcoming.first().releaseDate))
                        },
                    )
                }
                item(key = "upcoming") {
                    // Shows at most SHELF_GAMES tiles; the rest stay reachable through the title
                    // action.
                    val shown = upcoming.take(SHELF_GAMES)
                    ReleaseShelf(
                        games = shown,
                        withDate = true,
                        navigation = navigation,
                    )
                }
            }
            // Same layout as the upcoming block, but these tiles show the date as subtitle and
            // carry no date tag.
            if (recent.isNotEmpty()) {
                item(key = "recent-title") {
                    // Opens the calendar at the month of the first recent game; recent is
                    // non-empty here.
                    GameSectionTitle(
                        title = stringResource(R.string.game_recent),
                        modifier = Modifier.padding(horizontal = RespawnSpacing.gutter),
                        action = stringResource(R.string.game_all),
                        onAction = { navigation.onOpenCalendar(monthOf(recent.first().releaseDate)) },
                    )
                }
                item(key = "recent") {
                    ReleaseShelf(
                        games = recent.take(SHELF_GAMES),
                        withDate = false,
                        navigation = navigation,
                    )
                }
            }
        }

        // Loading and NotLoaded share one skeleton: a 92dp block standing in for the calendar
        // card, then a shelf skeleton.
        CatalogLoad.Loading, CatalogLoad.NotLoaded -> item(key = "months-loading") {
            HomeSectionSkeleton {
                SkeletonBlock(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = RespawnSpacing.gutter)
                        .height(92.dp),
                    shape = MaterialTheme.shapes.large,
                )
                ShelfSkeleton()
            }
        }
    }
}

/** A horizontal shelf of release tiles, each opening the game. */
@Composable
private fun ReleaseShelf(
    games: List<CalendarGame>,
    withDate: Boolean,
    navigation: GamesHomeNavigation,
) {
    // Tiles keep the order of games, which the callers have already cut to SHELF_GAMES.
    Shelf {
        games.forEach { game ->
            val date = shortDate(game.releaseDate)
            // Dated tiles carry the platforms as subtitle; the others the date.
            val subtitle = if (withDate) {
                // Platform names are joined with the default ", " separator, e.g. two platforms A
                // and B give "A, B". An empty platform list gives null instead of an empty
                // subtitle.
                game.platforms.joinToString { it.name }.ifEmpty { null }
            } else {
                date
            }
            // Dated tiles show the date in dateTag and the platforms as meta. Undated tiles show
            // the date as meta and no tag.
            GameTile(
                name = game.displayName,
                logo = game.logo,
                meta = subtitle,
                onClick = { navigation.onOpenGame(game.slug) },
                score = game.metacriticScore,
                dateTag = if (withDate) date else null,
            )
        }
    }
}

/**
 * The calendar card: the next release and the size of its month, or the
 * current month when nothing lies ahead. Opens the calendar at that month.
 */
@Composable
private fun CalendarCard(
    first: CalendarGame?,
    months: List<GameCalendar>,
    navigation: GamesHomeNavigation,
    modifier: Modifier = Modifier,
) {
    val colors = RespawnTheme.colors
    val shape = MaterialTheme.shapes.large
    // Both arrays are indexed with month.month - 1, so months are treated as 1-based and each
    // array needs twelve entries.
    val monthNames = stringArrayResource(R.array.month_short_names)
    val monthNamesIn = stringArrayResource(R.array.game_month_prepositional_names)
    // Falls back to the middle of the three loaded months, the current one.
    val month = first?.let { monthOf(it.releaseDate) }
        ?: months[1].let { CalendarMonth(it.year, it.month) }
    // Counts releases in the chosen month if it is one of the loaded months, else 0. For example,
    // a next release in the following month that has 7 items gives a count of 7.
    val monthCount = months.firstOrNull { it.year == month.year && it.month == month.month }?.items?.size ?: 0
    // The summary fills the next-release string with the pluralized month count, the month name in
    // its prepositional form, the game name and its day and month.
    val summary = if (first == null) {
        stringResource(R.string.game_calendar_nothing_ahead)
    } else {
        stringResource(
            R.string.game_calendar_next,
            pluralStringResource(R.plurals.game_count, monthCount, groupedNumber(monthCount)),
            monthNamesIn[month.month - 1],
            first.displayName,
            dayAndMonth(first.releaseDate),
        )
    }
    val title = stringResource(R.string.game_calendar_title)
    // The whole card is one button; clearAndSetSemantics drops the children's semantics so screen
    // readers announce "title. summary" once as a button.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(colors.tone)
            .border(1.dp, colors.primary.copy(alpha = 0.22f), shape)
            .clickable(role = Role.Button) { navigation.onOpenCalendar(month) }
            .clearAndSetSemantics {
                contentDescription = "$title. $summary"
                role = Role.Button
            }
            .padding(RespawnSpacing.s3),
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 48dp wide date badge at least 52dp tall, stacking the month name over the day.
        Column(
            modifier = Modifier
                .width(48.dp)
                .heightIn(min = 52.dp)
                .background(colors.card, MaterialTheme.shapes.medium)
                .border(1.dp, colors.divider, MaterialTheme.shapes.medium),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Uppercased with Locale.ROOT, so the casing does not depend on the device locale.
            Text(
                text = monthNames[month.month - 1].uppercase(Locale.ROOT),
                color = colors.danger,
                style = RespawnTheme.type.tag,
            )
            // Shows the day of the first release, or a dash placeholder when nothing lies ahead.
            Text(
                text = first?.let { dayOfMonth(it.releaseDate).toString() } ?: "\u2013",
                color = colors.textPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.W800,
                lineHeight = 22.sp,
            )
        }
        // Takes the width left between the badge and the chevron, so long summaries wrap instead
        // of pushing the chevron off.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = title,
                color = colors.textPrimary,
                fontSize = 15.sp,
                fontWeight = FontWeight.W700,
            )
            // Capped at three lines with an ellipsis, so a long game name cannot grow the card
            // without limit.
            Text(
                text = summary,
                color = colors.textSecondary,
                overflow = TextOverflow.Ellipsis,
                maxLines = 3,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Decorative only; its null description keeps it out of the merged card semantics.
        Icon(
            imageVector = RespawnIcons.chevronRight,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = colors.onTone,
        )
    }
}

/**
 * The popular section: a title, then the first [POPULAR_GAMES] cards of the
 * unfiltered catalog, a loading skeleton, or the first-page failure.
 */
private fun LazyListScope.popularItems(
    state: GamesHomeState,
    navigation: GamesHomeNavigation,
    onRetry: () -> Unit,
) {
    // The title shows in every state, and its action opens the catalog with a default filter.
    item(key = "popular-title") {
        GameSectionTitle(
            title = stringResource(R.string.game_popular),
            modifier = Modifier.padding(horizontal = RespawnSpacing.gutter),
            action = stringResource(R.string.game_catalog),
            onAction = { navigation.onOpenCatalog(GameFilter(), null) },
        )
    }
    val popular = state.popular
    // Only a failure at the First stage replaces the section. A failure while loading a later page
    // is ignored here, and the items already loaded still show.
    val firstPageFailure = popular.failure?.takeIf { it.stage == PagedListStage.First }?.failure
    when {
        firstPageFailure != null -> item(key = "popular-failed") {
            SectionFailed(
                title = stringResource(R.string.game_popular_failed),
                failure = firstPageFailure,
                onRetry = onRetry,
            )
        }

        // The skeleton shows while nothing has loaded and the end is not reached. An empty list
        // with endReached falls through to the else branch and shows only the title.
        popular.items.isEmpty() && !popular.endReached -> item(key = "popular-loading") {
            HomeSectionSkeleton {
                // With POPULAR_GAMES at 5 this draws five skeleton rows with four dividers between
                // them.
                repeat(POPULAR_GAMES) { index ->
                    GameRowSkeleton(modifier = Modifier.padding(horizontal = RespawnSpacing.gutter))
                    if (index < POPULAR_GAMES - 1) RespawnDivider()
                }
            }
        }

        else -> {
            // Keys are prefixed with "popular:" so game ids cannot collide with the other item
            // keys in the same LazyColumn.
            val shown = popular.items.take(POPULAR_GAMES)
            itemsIndexed(items = shown, key = { _, game -> "popular:${game.id}" }) { index, game ->
                GameRow(
                    game = game,
                    onClick = { navigation.onOpenGame(game.slug) },
                    modifier = Modifier.padding(horizontal = RespawnSpacing.gutter),
                    dividerAbove = index > 0,
                )
            }
        }
    }
}

/** A placeholder for a [GameRow]: a 16:9 thumbnail and two text lines. */
@Composable
fun GameRowSkeleton(modifier: Modifier = Modifier) {
    // Vertical padding of 10dp on each side keeps the placeholder near the height of a loaded row.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // An 80dp wide block at 16:9, which makes it 45dp tall.
        SkeletonBlock(
            modifier = Modifier
                .width(80.dp)
                .aspectRatio(16f / 9f),
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Two bars at 70% and 40% of the remaining width stand in for the title and the
            // subtitle lines.
            SkeletonBlock(
                modifier = Modifier
                    .fillMaxWidth(0.7f)
                    .height(14.dp),
            )
            SkeletonBlock(
                modifier = Modifier
                    .fillMaxWidth(0.4f)
                    .height(10.dp),
            )
        }
    }
}
