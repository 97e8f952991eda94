package media.respawn.app.ui.article

import kotlinx.serialization.Serializable
import media.respawn.app.navigation.ArticleRoute

/**
 * One screen of the reader's back stack: how deep it sits in the chain and which
 * destination it names.
 *
 * `@Serializable` so the stack can be saved and restored unchanged.
 */
@Serializable
data class ChainScreen(val depth: Int, val ref: String) {
    /** Key for this screen, built from its depth and ref. */
    val key: String get() = "$depth/$ref"

    /**
     * A route with no chain gets depth 1, so it yields the same key, "1/ref", as a depth-1 screen
     * with that ref.
     */
    companion object {
        /** The chain screen an [ArticleRoute] names (depth 1 when the route has no chain). */
        fun of(route: ArticleRoute) = ChainScreen(route.chain?.depth ?: 1, route.ref)
    }
}
