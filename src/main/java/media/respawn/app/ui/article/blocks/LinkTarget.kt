package media.respawn.app.ui.article.blocks

import media.respawn.shared.article.SiteDestination

/** Where a link in the article leads. */
sealed interface LinkTarget {
    /** A site destination that has its own screen, shown as related content. */
    data class Related(val destination: SiteDestination) : LinkTarget {
        init {
            // Throws IllegalArgumentException for a Page destination, which has no screen of its
            // own.
            require(destination !is SiteDestination.Page) {
                "A site page without a screen opens in the browser"
            }
        }
    }

    /** A site destination that has its own screen in the app. */
    data class InApp(val destination: SiteDestination) : LinkTarget {
        init {
            // Same rule as Related: a Page destination throws IllegalArgumentException on
            // construction.
            require(destination !is SiteDestination.Page) {
                "A site page without a screen opens in the browser"
            }
        }
    }

    /** External website opened in the browser. */
    data class Browser(val url: String) : LinkTarget

    /** Link opened by an external app. */
    data class ExternalApp(val url: String) : LinkTarget
}
