/*
 * A suspending wrapper that returns whatever withoutViewer gives for the fetched article.
 */
package media.respawn.shared.offline

import media.respawn.shared.article.FetchedArticle

internal suspend fun fetchedWithoutViewer(answer: FetchedArticle): FetchedArticle =
    answer.withoutViewer()
