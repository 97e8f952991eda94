/*
 * Renders the games screens as design-time previews, each wrapped in ArticlePreviewSurface and fed
 * fixed sample values with empty callbacks, so nothing loads and no interaction does anything.
 * GamesHome gets the home feed, three GameCatalog previews differ only in the GameFilter they
 * pass, ReleaseSection shows the release calendar and SimilarGames the related-games strip. No
 * state passes between previews; they only reuse the same sample values.
 */
package media.respawn.app.ui.games

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import media.respawn.app.ui.article.rememberArticleHost
import media.respawn.app.ui.article.blocks.ArticlePreviewSurface
import media.respawn.app.ui.components.ScreenPreviews
import media.respawn.shared.api.models.ArticleCategory
import media.respawn.shared.api.models.CalendarGame
import media.respawn.shared.api.models.GameAiAnalysis
import media.respawn.shared.api.models.GameAiFactor
import media.respawn.shared.api.models.GameAiSuitable
import media.respawn.shared.api.models.GameCalendar
import media.respawn.shared.api.models.GameCard
import media.respawn.shared.api.models.GameDetail
import media.respawn.shared.api.models.GameFacets
import media.respawn.shared.api.models.GameHltb
import media.respawn.shared.api.models.GameLinks
import media.respawn.shared.api.models.GameNews
import media.respawn.shared.api.models.GamePrice
import media.respawn.shared.api.models.GamePriceHistory
import media.respawn.shared.api.models.GamePricePoint
import media.respawn.shared.api.models.GamePriceSeries
import media.respawn.shared.api.models.GameRatings
import media.respawn.shared.api.models.GameRef
import media.respawn.shared.api.models.GameStore
import media.respawn.shared.api.models.GameSysReqPlatform
import media.respawn.shared.api.models.GameSysReqSpecs
import media.respawn.shared.api.models.GameSystemRequirements
import media.respawn.shared.api.models.GameTrailer
import media.respawn.shared.api.models.PostCard
import media.respawn.shared.api.models.PostCardAuthor
import media.respawn.shared.api.models.PostCardStats
import media.respawn.shared.api.models.ResolvedMedia
import media.respawn.shared.games.GameFacetRef
import media.respawn.shared.games.GameFilter
import media.respawn.shared.net.ApiError
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.paging.PagedListState
import media.respawn.shared.taxonomy.CatalogLoad
import kotlin.time.Instant

/**
 * Annotated with ScreenPreviews, so the composable appears in the preview tooling.
 */
@ScreenPreviews
@Composable
private fun GamesHomePreview() {
    ArticlePreviewSurface {
        // The catalog is an empty PagedListState with hasError set, so this preview shows the
        // catalog's error state next to filled popular and release sections. Releases flattens the
        // three month groups' items into one list, November items first.
        GamesHome(
            navigation = homeNavigation,
            today = "2026-09-29",
            catalog = PagedListState(emptyList(), hasError = true),
            popular = popular,
            releases = PagedListState(november.items + october.items + september.items),
            catalogLoading = {},
            calendarLoading = {},
            on1440 = {},
        )
    }
}

@ScreenPreviews
@Composable
private fun GameCatalogPreview() {
    ArticlePreviewSurface {
        // Unfiltered baseline: an empty GameFilter means no facet is selected, and the catalog is
        // the popular sample passed through loadedList.
        GameCatalog(
            navigation = homeNavigation,
            catalog = loadedList(popular),
            facets = facets,
            filter = GameFilter(),
            header = {},
            isOneTime = false,
            ratingSwitch = {},
            sort = {},
            subscription = {},
            trackFilter = {},
        )
    }
}

@ScreenPreviews
@Composable
private fun GameGenrePreview() {
    ArticlePreviewSurface {
        // Same as the baseline except for one selected genre facet, showing how the catalog looks
        // under a genre filter.
        GameCatalog(
            navigation = homeNavigation,
            catalog = loadedList(popular),
            facets = facets,
            filter = GameFilter(genres = listOf(GameFacetRef("action", "Экшены"))),
            header = {},
            isOneTime = false,
            ratingSwitch = {},
            sort = {},
            subscription = {},
            trackFilter = {},
        )
    }
}

@ScreenPreviews
@Composable
private fun GameFiltersPreview() {
    ArticlePreviewSurface {
        // Sets several filter fields at once (free only, a year range and oneTime), while the
        // screen's own isOneTime argument stays false, so the filter and that flag disagree in
        // this preview.
        GameCatalog(
            navigation = homeNavigation,
            catalog = loadedList(popular),
            facets = facets,
            filter = GameFilter(isFree = true, yearFrom = 2022, yearTo = 2026, oneTime = true),
            header = {},
            isOneTime = false,
            ratingSwitch = {},
            sort = {},
            subscription = {},
            trackFilter = {},
        )
    }
}

@ScreenPreviews
@Composable
private fun GameCalendarPreview() {
    ArticlePreviewSurface {
        // Upcoming is a list of month groups ordered November, October, September, with the same
        // fixed today value as the home preview.
        ReleaseSection(
            today = "2026-09-29",
            upcoming = listOf(november, october, september),
            on1440 = {},
            onAction = {},
        )
    }
}

@ScreenPreviews
@Composable
private fun GameSimilarPreview() {
    ArticlePreviewSurface {
        // The similar sample list is rendered, and onOpenGame ignores taps.
        SimilarGames(
            games = similar,
            onOpenGame = {},
        )
    }
}
