/*
 * Suspending wrapper that asks the offline library to drop recent articles.
 */
package media.respawn.app.ui.offline

import media.respawn.shared.offline.OfflineArticles

internal suspend fun removeRecentArticles(library: OfflineArticles) {
    library.removeRecent()
}
