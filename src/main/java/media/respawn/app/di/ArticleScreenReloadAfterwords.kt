/*
 * Wraps ArticleScreenStates as a no-argument callback, and each invocation calls its
 * reloadAfterwords.
 */
package media.respawn.app.di

import media.respawn.app.ui.article.ArticleScreenStates

internal class ArticleScreenReloadAfterwords(
    private val receiver: ArticleScreenStates,
) : () -> Unit {
    override fun invoke() = receiver.reloadAfterwords()
}
