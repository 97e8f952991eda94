/*
 * Suspending wrapper that removes one saved article from the library by id.
 */
package media.respawn.app.ui.offline

import media.respawn.shared.offline.OfflineArticles

internal suspend fun removeSavedArticle(library: OfflineArticles, id: String) {
    library.remove(id)
}
