/*
 * Function object that hands every invoked string straight to the host's openInBrowser.
 */
package media.respawn.app.ui

import media.respawn.app.ui.article.ArticleHost

private class OpenArticleFromRouteScreen(host: ArticleHost) : (String) -> Unit by host::openInBrowser
