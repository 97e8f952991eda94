/*
 * Suspending wrapper asking the offline library to retry one article by id.
 */
package media.respawn.app.ui.offline

import media.respawn.shared.offline.OfflineArticles

internal suspend fun retrySavedArticle(library: OfflineArticles, id: String) {
    library.retry(id)
}
