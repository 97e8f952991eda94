package media.respawn.app.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

import kotlin.collections.emptyMap
import kotlin.collections.listOf
import kotlin.collections.plus
import kotlin.collections.setOf
import kotlin.collections.mapOf

import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.GameFacet
import media.respawn.shared.api.models.SimilarGames
import media.respawn.shared.games.CalendarMonth
import media.respawn.shared.games.GameFacetRef
import media.respawn.shared.games.GameFilter
import media.respawn.shared.games.GameFilterKind
import media.respawn.shared.games.GameSort
import media.respawn.shared.taxonomy.CatalogLoad

/**
 * Compose `@Preview`s для каталогных экранов. Контенты получают готовые загрузки
 * (`CatalogLoad`), собранные из фикстур.
 */

@Preview
@Composable
private fun GamesHomePreview() {
    // A fixed date keeps the preview output identical between renders.
    val state = GamesHomeState(
        today = "2026-09-29",
        facets = CatalogLoad.Loaded(facets.genres),
        upcomingReleases = CatalogLoad.Loaded(listOf(september, october, november)),
        popularGames = loadedList(popular),
    )
    GamesHomeContent(state = state, navigation = homeNavigation) {}
}

/**
 * Every callback is a no-op, because a preview only renders and handles no events.
 */
@Preview
@Composable
private fun GameCatalogPreview() {
    // With currentFacet null, no facet header is loaded, unlike the genre preview below.
    GameCatalogContent(
        filter = GameFilter(genre = "indie", platform = "pc", sort = GameSort.Rating),
        currentFacet = null,
        facets = CatalogLoad.Loaded(facets),
        facetNames = emptyMap(),
        games = loadedList(similar + popular),
        totalCount = 1042,
        listState = remember { LazyListState() },
        onBack = {},
        onFilterChange = {},
        onOpenFilters = {},
        onOpenGame = {},
        onRetry = {},
        onLoadMore = {},
    )
}

@Preview
@Composable
private fun GameCatalogEmptyPreview() {
    // The filter's genre slug is the same as the loaded facet's slug, so the header describes the
    // genre that is actually filtered.
    GameCatalogContent(
        filter = GameFilter(genre = "role-playing-games-rpg"),
        currentFacet = CatalogLoad.Loaded(
            GameFacet(
                "genre",
                "g",
                "role-playing-games-rpg",
                "Ролевые",
                "Ролевые игры",
                "Ролевые (RPG) — жанр компьютерных игр. Для игр этого жанра характерно наличие большого количества игровых механик. Например, развитая боевая система и система прокачки персонажа. У персонажа ролевой игры есть инвентарь, в который он складывает найденные или приобретённые вещи.",
                "/games/genres/role-playing-games-rpg",
                "https://games-media.example/games/genres/role-playing-games-rpg",
            )
        ),
        facets = CatalogLoad.Loaded(facets),
        facetNames = emptyMap(),
        games = loadedList(popular),
        totalCount = 2507,
        listState = remember { LazyListState() },
        onBack = {},
        onFilterChange = {},
        onOpenFilters = {},
        onOpenGame = {},
        onRetry = {},
        onLoadMore = {},
    )
}

@Preview
@Composable
private fun FilterSheetPreview() {
    // The sheet is rendered over a full-size card-coloured box, pinned top-start, so the preview
    // shows it against the surface it is drawn on.
    Box(
        Modifier
            .fillMaxSize()
            .background(RespawnTheme.colors.card),
        contentAlignment = Alignment.TopStart,
    ) {
        // One ref supplies both the filter's developer slug and the facetNames key, so the
        // selected developer resolves to its display name in the sheet.
        val developer = GameFacetRef(GameFilterKind.Developer, "supergiant-games")
        FilterSheetContent(
            filter = GameFilter(genre = "indie", developer = developer.slug),
            facets = CatalogLoad.Loaded(facets),
            facetNames = mapOf(developer to "Supergiant Games"),
            totalCount = 12,
            onFilterChange = {},
            onClose = {},
            onClear = {},
        )
    }
}

@Preview
@Composable
private fun GameCalendarPreview() {
    // The month is the one the october fixture belongs to, so the loaded calendar and the month
    // header agree.
    GameCalendarContent(
        month = CalendarMonth(2026, 10),
        calendar = CatalogLoad.Loaded(october),
        activePlatforms = setOf("pc"),
        listState = remember { LazyListState() },
        onBack = {},
        onChangeMonth = {},
        onTogglePlatform = {},
        onOpenGame = {},
        onRetry = {},
    )
}

@Preview
@Composable
private fun GameSimilarPreview() {
    // Concatenating two fixture lists gives a longer list than either one alone.
    GameSimilarContent(
        gameName = "Hades",
        similar = CatalogLoad.Loaded(SimilarGames(similar + popular)),
        listState = remember { LazyListState() },
        onBack = {},
        onOpenGame = {},
        onRetry = {},
    )
}
