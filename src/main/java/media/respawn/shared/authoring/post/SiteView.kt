package media.respawn.shared.authoring.post

import media.respawn.shared.api.models.Block

/**
 * The site's current state: its [revision], [title] and [blocks].
 */
data class SiteView(
    val revision: String,
    val title: String,
    val blocks: List<Block>,
)
