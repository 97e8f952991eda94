package media.respawn.app.navigation

import media.respawn.shared.analytics.Analytics
import media.respawn.shared.analytics.AnalyticsEvent

/**
 * Reports every article opening received from [AppNavigator.articlesOpened] to analytics.
 */
suspend fun trackArticleOpenings(navigator: AppNavigator, analytics: Analytics) {
    // Tracks openings in arrival order, and returns only once the source is exhausted.
    for (source in navigator.articlesOpened) {
        analytics.track(AnalyticsEvent.ArticleOpened(source))
    }
}
