package media.respawn.app.ui.article.blocks

/**
 * What a navigation request from inside an embed is treated as.
 */
sealed interface EmbedNavigation {
    /** Load it in the embed. */
    data object Load : EmbedNavigation

    /** Leave the embed for [url]. */
    data class Leave(val url: String) : EmbedNavigation

    /** Refuse the navigation. */
    data object Block : EmbedNavigation
}
