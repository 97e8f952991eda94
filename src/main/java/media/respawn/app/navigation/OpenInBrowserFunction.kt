/*
 * Wraps an article host as a plain (String) -> Unit function that passes each URL on unchanged.
 */
package media.respawn.app.navigation

import media.respawn.app.ui.article.ArticleHost

/**
 * Opens a URL through [ArticleHost.openInBrowser].
 */
internal class OpenInBrowserFunction(private val host: ArticleHost) : (String) -> Unit {

    override fun invoke(url: String) {
        host.openInBrowser(url)
    }
}
