/*
 * Renders a month-by-month game release calendar. A stateful entry point keeps the chosen month
 * and platform filter, fetches that month's catalog resource and passes its load state to a
 * stateless content function. Once loaded, the content shows platform filter chips, a Monday-first
 * grid of the month's days and a lazy list of release days, each a sticky header followed by its
 * games. Tapping a grid day with releases selects it and scrolls the list to that day's header,
 * using lazy indexes computed from the same filtered day list that builds the items. A month
 * change flows up through onMonth and brings a new resource, a new scroll state and a new
 * selection for that month.
 */
package media.respawn.app.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSerializable
import androidx.compose.runtime.setValue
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
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import media.respawn.app.R
import media.respawn.app.ui.components.EmptyState
import media.respawn.app.ui.components.RespawnFilterChip
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.SkeletonContainer
import media.respawn.app.ui.components.TopBarNavigation
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.taxonomy.LoadFailedState
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.CalendarGame
import media.respawn.shared.api.models.GameCalendar
import media.respawn.shared.games.CalendarMonth
import media.respawn.shared.games.ReleaseDay
import media.respawn.shared.games.calendarPlatforms
import media.respawn.shared.games.dateOf
import media.respawn.shared.games.displayName
import media.respawn.shared.games.epochDay
import media.respawn.shared.games.releaseDays
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.taxonomy.CatalogLoad

/** Stable test tag for the month list. */
const val GAME_CALENDAR_TAG = "game-calendar"

/**
 * Seven columns per grid row, and also the modulus for the weekday arithmetic in weekdayOf.
 */
private const val DAYS_IN_WEEK = 7

/** Index of the first weekend column in the Monday-first week. */
private const val WEEKEND_FROM = 5

/** Day-of-week index of Thursday, with Monday = 0 (epoch day 0 is Thursday). */
private const val THURSDAY = 3L

/** Game calendar screen: a month switcher, platform filters and the month's releases. */
@Composable
fun GameCalendarScreen(
    initial: CalendarMonth,
    environment: GamesEnvironment,
    onBack: () -> Unit,
    onOpenGame: (String) -> Unit,
) {
    // The month is saved through its serializer, so it survives configuration changes; initial is
    // only used when there is no saved value to restore.
    var month by rememberSerializable(stateSerializer = CalendarMonth.serializer()) { mutableStateOf(initial) }
    // Selected platform slugs are saved as a list because a list serializer is used; the content
    // layer works with a set and converts back on each change, so order has no meaning here.
    var platforms by rememberSerializable(stateSerializer = ListSerializer(String.serializer())) {
        mutableStateOf(emptyList())
    }
    // Keyed on month, so switching months creates a new catalog resource for that month instead of
    // reusing the previous month's state.
    val resource = remember(environment, month) { environment.catalog.month(month) }
    // The effect runs once per resource instance; a new month yields a new resource, which
    // restarts it.
    LaunchedEffect(resource) { resource.start() }
    val load by resource.state.collectAsState()
    // Keying the saved list state on month gives each month a fresh scroll position, so an offset
    // from a long month is not carried into a shorter one.
    val listState = rememberSaveable(month, saver = LazyListState.Saver) { LazyListState() }

    // onRetry is bound to the current resource, so a retry reloads only the month on screen.
    GameCalendarContent(
        month = month,
        calendar = load,
        platforms = platforms.toSet(),
        listState = listState,
        onBack = onBack,
        onMonth = { month = it },
        onPlatforms = { platforms = it.toList() },
        onOpenGame = onOpenGame,
        onRetry = resource::retry,
    )
}

/** Stateless calendar content. */
@Composable
fun GameCalendarContent(
    month: CalendarMonth,
    calendar: CatalogLoad<GameCalendar>,
    platforms: Set<String>,
    listState: LazyListState,
    onBack: () -> Unit,
    onMonth: (CalendarMonth) -> Unit,
    onPlatforms: (Set<String>) -> Unit,
    onOpenGame: (String) -> Unit,
    onRetry: () -> Unit,
) {
    // Null unless the load has succeeded; the switcher's year bounds read minYear and maxYear from
    // it.
    val loaded = (calendar as? CatalogLoad.Loaded)?.value
    Column(
        Modifier
            .fillMaxSize()
            .background(RespawnTheme.colors.background),
    ) {
        RespawnTopAppBar(
            title = stringResource(R.string.game_calendar_title),
            navigation = TopBarNavigation(RespawnIcons.arrowLeft, stringResource(R.string.action_back), onBack),
        )
        // Months outside the calendar's year range are not browsable; until the calendar is loaded, both directions stay open.
        MonthSwitcher(
            month,
            canGoBack = loaded == null || month.previous().year >= loaded.minYear,
            canGoForward = loaded == null || month.next().year <= loaded.maxYear,
            onMonth = onMonth,
        )
        // Exactly one body is shown for each load state, while the top bar and month switcher stay
        // above it in every state, so the month can still be changed during loading or after a
        // failure.
        when (calendar) {
            is CatalogLoad.Loaded -> CalendarMonthView(
                month = month,
                calendar = calendar.value,
                platforms = platforms,
                listState = listState,
                onPlatforms = onPlatforms,
                onOpenGame = onOpenGame,
            )

            is CatalogLoad.Failed -> CalendarFailed(calendar.failure, onRetry)
            // While loading or not yet requested, an empty skeleton block is shown with an
            // accessible loading description.
            CatalogLoad.Loading, CatalogLoad.NotLoaded -> {
                SkeletonContainer(
                    contentDescription = stringResource(R.string.game_calendar_loading),
                    modifier = Modifier.padding(RespawnSpacing.gutter),
                ) {}
            }
        }
    }
}

/** Header with the current month title and previous/next controls. */
@Composable
private fun MonthSwitcher(
    month: CalendarMonth,
    canGoBack: Boolean,
    canGoForward: Boolean,
    onMonth: (CalendarMonth) -> Unit,
) {
    // The month number is 1-based here, so month 12 reads names[11].
    val names = stringArrayResource(R.array.month_names)
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = RespawnSpacing.s1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The description names the month the button leads to, not the current one; the button is
        // disabled when that month's year is below the loaded minYear.
        RespawnIconButton(
            icon = RespawnIcons.arrowLeft,
            contentDescription = stringResource(R.string.game_calendar_previous, names[month.previous().month - 1]),
            enabled = canGoBack,
            onClick = { onMonth(month.previous()) },
        )
        // Marked as a heading so screen readers can jump straight to the current month title.
        Text(
            monthTitle(month),
            modifier = Modifier
                .weight(1f)
                .semantics { heading() },
            color = RespawnTheme.colors.textPrimary,
            textAlign = TextAlign.Center,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
        // Mirrors the previous button, limited by the loaded maxYear instead.
        RespawnIconButton(
            icon = RespawnIcons.arrowRight,
            contentDescription = stringResource(R.string.game_calendar_next_month, names[month.next().month - 1]),
            enabled = canGoForward,
            onClick = { onMonth(month.next()) },
        )
    }
}

/** The month body: a platform strip, the month grid, then day-grouped releases. */
@Composable
private fun CalendarMonthView(
    month: CalendarMonth,
    calendar: GameCalendar,
    platforms: Set<String>,
    listState: LazyListState,
    onPlatforms: (Set<String>) -> Unit,
    onOpenGame: (String) -> Unit,
) {
    // Chips come from the whole calendar, not from the filtered days, so a platform stays on the
    // strip and can be turned back on after being selected.
    val platformChips = remember(calendar) { calendarPlatforms(calendar) }
    // Recomputed when either the calendar or the selected slugs change; this one list feeds the
    // grid marks, the index map and the list items, which keeps all three consistent.
    val days = remember(calendar, platforms) { releaseDays(calendar, platforms) }
    val scope = rememberCoroutineScope()
    // The lazy index of each day's header, so tapping a day scrolls the list to it.
    val dayIndexes = remember(days) {
        // Each day takes one header item plus one item per game: for days with 3 and 2 games the
        // headers sit at 2 and 2 + 1 + 3 = 6. The empty-state item only exists when there are no
        // days, so it never shifts these indexes.
        buildMap {
            var index = 2 // after the platform row and the grid
            for (day in days) {
                put(day.date, index)
                index += 1 + day.games.size
            }
        }
    }
    // Selection is saved per month, so it resets to none whenever the month changes.
    var selected by rememberSaveable(month) { mutableStateOf<String?>(null) }

    LazyColumn(
        Modifier
            .fillMaxSize()
            .testTag(GAME_CALENDAR_TAG),
        state = listState,
        contentPadding = PaddingValues(bottom = RespawnSpacing.s6),
    ) {
        // The two fixed items always come first, at indexes 0 and 1, which the index map relies
        // on.
        item(key = "platforms") {
            Row(
                Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = RespawnSpacing.gutter),
                horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
                verticalAlignment = Alignment.Top,
            ) {
                for (platform in platformChips) {
                    // Toggling adds or removes this slug from the current set and passes the new
                    // set up; the chips only change once the caller feeds that set back in.
                    RespawnFilterChip(
                        label = platform.name,
                        selected = platform.slug in platforms,
                        onSelectedChange = { checked ->
                            onPlatforms(if (checked) platforms + platform.slug else platforms - platform.slug)
                        },
                    )
                }
            }
        }
        item(key = "grid") {
            // withReleases is built from the filtered days, so the grid marks and enables only
            // days that still have releases under the current filter. A tap stores the date as
            // selected and scrolls only when that date has a header index.
            MonthGrid(
                month = month,
                withReleases = days.map { it.date }.toSet(),
                selected = selected,
                onDay = { day ->
                    selected = day
                    dayIndexes[day]?.let { index -> scope.launch { listState.animateScrollToItem(index) } }
                },
            )
        }
        // The empty message depends on whether any platform is selected.
        if (days.isEmpty()) {
            item(key = "empty") {
                EmptyState(
                    icon = RespawnIcons.calendar,
                    title = stringResource(
                        if (platforms.isEmpty()) R.string.game_calendar_empty else R.string.game_calendar_empty_platforms,
                    ),
                    modifier = Modifier.padding(RespawnSpacing.gutter),
                )
            }
        }
        // Headers stick at the top while their day's games scroll past. Keys join the date with
        // the game id so items stay stable when a filter change adds or removes days.
        for (day in days) {
            stickyHeader(key = "day:${day.date}") { DayHeader(day) }
            // The index counts within the day, so the first game gets no divider because the
            // header above already draws one.
            itemsIndexed(day.games, key = { _, game -> "${day.date}:${game.id}" }) { index, game ->
                ReleaseRow(game = game, onClick = { onOpenGame(game.slug) }, dividerAbove = index > 0)
            }
        }
    }
}

/** The Monday-first month grid: weekday headers, then day cells. */
@Composable
private fun MonthGrid(
    month: CalendarMonth,
    withReleases: Set<String>,
    selected: String?,
    onDay: (String) -> Unit,
) {
    val colors = RespawnTheme.colors
    val weekdayNames = stringArrayResource(R.array.game_weekday_short_names)
    // Month length is the distance in epoch days from this month's first to the next month's
    // first, so no month-length table is needed.
    val firstOfMonth = epochDay(dateOf(month, 1))
    val daysInMonth = (epochDay(dateOf(month.next(), 1)) - firstOfMonth).toInt()
    // Leading blanks so the first lands under its weekday column (Monday-first, 0 = Monday).
    val leadingBlanks = weekdayOf(firstOfMonth)
    // Cells hold null for a blank and the day number otherwise; a month starting on a Wednesday
    // gets two nulls, then 1 through the last day. For the blank count, weekdayOf uses floorMod so
    // days before epoch day 0 stay in 0..6: epoch day -4 gives floorMod(-1, 7) = 6, a Sunday.
    val cells = buildList<Int?> {
        repeat(leadingBlanks) { add(null) }
        for (day in 1..daysInMonth) add(day)
    }
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = RespawnSpacing.s3, vertical = RespawnSpacing.s1),
    ) {
        Row(Modifier.fillMaxWidth()) {
            for (name in weekdayNames) {
                // Weekday headers are hidden from accessibility, since each day cell carries its
                // own spoken label.
                Text(
                    name.uppercase(),
                    modifier = Modifier
                        .weight(1f)
                        .padding(vertical = 4.dp)
                        .clearAndSetSemantics {},
                    color = colors.textMuted,
                    textAlign = TextAlign.Center,
                    style = RespawnTheme.type.tag,
                )
            }
        }
        // The last chunk may hold fewer than seven cells; getOrNull then yields null and an empty
        // weighted box, so every column keeps the same width.
        for (week in cells.chunked(DAYS_IN_WEEK)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                for (column in 0 until DAYS_IN_WEEK) {
                    val day = week.getOrNull(column)
                    Box(Modifier.weight(1f)) {
                        if (day != null) {
                            val date = dateOf(month, day)
                            // Columns 5 and 6, Saturday and Sunday in this layout, get the weekend
                            // colour.
                            DayCell(
                                day = day,
                                date = date,
                                weekend = column >= WEEKEND_FROM,
                                hasReleases = date in withReleases,
                                selected = date == selected,
                                onClick = { onDay(date) },
                            )
                        }
                    }
                }
            }
        }
    }
}

/** Monday-first weekday index (0 = Monday) of an epoch day. */
private fun weekdayOf(epochDay: Long): Int = Math.floorMod(epochDay + THURSDAY, DAYS_IN_WEEK.toLong()).toInt()

/** One day cell: brand fill when selected, a release dot under any day carrying releases. */
@Composable
private fun DayCell(
    day: Int,
    date: String,
    weekend: Boolean,
    hasReleases: Boolean,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val colors = RespawnTheme.colors
    val shape = MaterialTheme.shapes.medium
    // The spoken label adds the releases phrase only for days that have releases.
    val label = if (hasReleases) {
        stringResource(R.string.game_calendar_day_releases, dayAndMonth(date))
    } else {
        dayAndMonth(date)
    }
    // Only days with releases are clickable, so a tap on any other day does nothing and never
    // changes the selection.
    val cellModifier = Modifier
        .fillMaxWidth()
        .heightIn(min = 40.dp)
        .clip(shape)
        .background(if (selected) colors.primary else colors.background)
        .then(
            if (hasReleases) {
                Modifier.clickable(role = Role.Button, onClick = onClick)
            } else {
                Modifier
            },
        )
    Box(
        modifier = cellModifier.clearAndSetSemantics {
            contentDescription = label
            if (hasReleases) role = Role.Button
            this.selected = selected
        },
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = day.toString(),
            color = when {
                selected -> colors.onPrimary
                hasReleases -> colors.textPrimary
                weekend -> colors.textMuted
                else -> colors.textSecondary
            },
            fontSize = 13.sp,
            fontWeight = if (hasReleases) FontWeight.Bold else FontWeight.Medium,
        )
        // The dot switches to onPrimary when selected so it stays visible on the primary
        // background.
        if (hasReleases) {
            Box(
                Modifier
                    .align(Alignment.BottomCenter)
                    .offset(y = (-4).dp)
                    .size(4.dp)
                    .background(if (selected) colors.onPrimary else colors.primary, CircleShape),
            )
        }
    }
}

/** A sticky day section header with the date, weekday and release count. */
@Composable
private fun DayHeader(day: ReleaseDay) {
    val colors = RespawnTheme.colors
    val weekdays = stringArrayResource(R.array.game_weekday_names)
    // The opaque background keeps rows that scroll underneath from showing through the sticky
    // header.
    Column(Modifier.fillMaxWidth().background(colors.background)) {
        HorizontalDivider(thickness = 1.dp, color = colors.divider)
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = RespawnSpacing.gutter, top = 12.dp, end = RespawnSpacing.gutter, bottom = 4.dp),
            verticalAlignment = Alignment.Bottom,
        ) {
            // The weekday name uses the same Monday-first index as the grid, so game_weekday_names
            // has to list Monday first.
            Text(
                text = stringResource(R.string.game_calendar_day, dayAndMonth(day.date), weekdays[weekdayOf(epochDay(day.date))]),
                modifier = Modifier
                    .weight(1f)
                    .semantics { heading() },
                color = colors.textPrimary,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
            // The plural form is chosen from the raw count, while the number shown is the one
            // formatted by groupedNumber.
            Text(
                text = pluralStringResource(R.plurals.game_count, day.games.size, groupedNumber(day.games.size)),
                color = colors.textMuted,
                fontSize = 11.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}

/**
 * One release row: 16:9 cover, title, platform line and Metacritic badge.
 * The whole row is the tap target.
 */
@Composable
internal fun ReleaseRow(game: CalendarGame, onClick: () -> Unit, dividerAbove: Boolean) {
    val colors = RespawnTheme.colors
    Column(Modifier.padding(horizontal = RespawnSpacing.gutter)) {
        if (dividerAbove) HorizontalDivider(thickness = 1.dp, color = colors.divider)
        // The clickable comes before the vertical padding, so the padded area is part of the tap
        // target, and the minimum height keeps rows with short text tall enough to tap.
        Row(
            Modifier
                .fillMaxWidth()
                .heightIn(min = 64.dp)
                .clickable(role = Role.Button, onClick = onClick)
                .padding(vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The cover slot has a fixed 80dp width and a 16:9 ratio, so titles line up across
            // rows whatever the image.
            GameCover(
                logo = game.logo,
                slotWidth = 80.dp,
                modifier = Modifier
                    .width(80.dp)
                    .aspectRatio(16f / 9f)
                    .clip(MaterialTheme.shapes.small),
            )
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    game.displayName,
                    color = colors.textPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2,
                )
                if (game.platforms.isNotEmpty()) {
                    // Platform names are joined with the default comma-and-space separator.
                    val platformLine = game.platforms.joinToString { it.name }
                    Text(
                        platformLine,
                        color = colors.textMuted,
                        maxLines = 2,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            // The badge appears only when the game has a score.
            game.metacriticScore?.let { score -> MetacriticBadge(score) }
        }
    }
}

/** A failed calendar load — an out-of-range month reads as an empty state, not a failure. */
@Composable
private fun CalendarFailed(failure: ApiResult.Failure, onRetry: () -> Unit) {
    // Vertical scrolling keeps the message and retry button reachable when little height is
    // available.
    Box(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = RespawnSpacing.gutter),
        contentAlignment = Alignment.Center,
    ) {
        // Only a NOT_FOUND API error takes this branch, and it offers no retry; every other
        // failure shows the error state with a retry action.
        if (failure is ApiResult.Error && failure.error.code == ApiErrorCode.NOT_FOUND) {
            EmptyState(
                icon = RespawnIcons.calendar,
                title = stringResource(R.string.game_calendar_out_of_range),
            )
        } else {
            LoadFailedState(
                title = stringResource(R.string.game_calendar_failed),
                failure = failure,
                onRetry = onRetry,
            )
        }
    }
}
