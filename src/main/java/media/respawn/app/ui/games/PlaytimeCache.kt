package media.respawn.app.ui.games

import java.util.concurrent.ConcurrentHashMap
import media.respawn.shared.api.models.Article

/**
 * Article snapshots kept in memory for this process, by numeric game id, so that a game page
 * rebuilt for the same game can show the last one again after its similar items.
 */
internal object PlaytimeCache {
    private val snapshots = ConcurrentHashMap<Long, Article>()

    /** The snapshot kept for the game [id]; null when there is none. */
    fun snapshot(id: Long): Article? = snapshots[id]
}
