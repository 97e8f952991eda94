package media.respawn.app.navigation

import media.respawn.shared.analytics.ArticleOpenSource
import media.respawn.shared.article.SiteDestination
import media.respawn.shared.article.SiteDestination.Article
import media.respawn.shared.article.SiteDestination.Comment
import media.respawn.shared.article.SiteDestination.CommentPage
import media.respawn.shared.article.SiteDestination.Game
import media.respawn.shared.article.SiteDestination.GameCalendar
import media.respawn.shared.article.SiteDestination.GameListing
import media.respawn.shared.article.SiteDestination.GameNews
import media.respawn.shared.article.SiteDestination.GameSimilar
import media.respawn.shared.article.SiteDestination.Page
import media.respawn.shared.article.SiteDestination.Profile
import media.respawn.shared.article.SiteDestination.Resolvable
import media.respawn.shared.article.SiteDestination.Test
import media.respawn.shared.games.GameFilter

// --- The SiteDestination -> AppRoute mapping ----------------------------------------------------

/** The in-app route a [SiteDestination] opens, or null when nothing in the app can show it. */
fun SiteDestination.toRoute(source: ArticleOpenSource): DetailRoute? = when (this) {
    is CommentPage -> pageRoute(source)

    is Comment -> CommentRoute(id)

    is Game -> GameRoute(slug)
    is GameNews -> GameNewsRoute(slug)
    is GameSimilar -> GameSimilarRoute(slug)

    is GameListing -> GameCatalogRoute(
        filter = GameFilter.of(ref),
        header = ref,
    )

    is GameCalendar -> GameCalendarRoute(month)

    is Profile -> UserProfileRoute(username)

    is Resolvable -> SiteLinkRoute(path, url, source, listing)

    // A site page with no in-app screen.
    is Page -> null
}

/** Which top-level tab a [SiteDestination] lives under, or null when it cannot be placed. */
fun SiteDestination.tab(): TopLevelTab? = when (this) {
    is Article, is Profile -> TopLevelTab.Feed
    is Resolvable -> listing?.let { TopLevelTab.Games } ?: TopLevelTab.Feed
    is Game, is GameNews, is GameSimilar, is GameListing, is GameCalendar -> TopLevelTab.Games
    is Test -> TopLevelTab.Quizzes
    is Comment -> page.tab()
    is Page -> null
}

/** The route of a page that carries comments. */
fun SiteDestination.CommentPage.pageRoute(source: ArticleOpenSource): DetailRoute = when (this) {
    is Article -> ArticleRoute(ref, source)
    is Test -> TestRoute(slug)
}
