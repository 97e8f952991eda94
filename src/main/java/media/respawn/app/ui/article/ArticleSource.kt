package media.respawn.app.ui.article

import media.respawn.app.ui.article.blocks.LinkTarget

/**
 * The host and link an article window renders.
 */
data class ArticleSource(
    /** The host this window renders. */
    val host: String,
    /** The link this window renders. */
    val target: LinkTarget,
)
