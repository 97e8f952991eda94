/*
 * Function object that passes each string it receives to the host's openInBrowser.
 */
package media.respawn.app.ui

import media.respawn.app.ui.article.ArticleHost

private class OpenArticleFromNotifications(host: ArticleHost) : (String) -> Unit by host::openInBrowser
