package media.respawn.app.ui.article

import media.respawn.app.ui.article.blocks.LinkTarget
import media.respawn.shared.api.models.RelatedPostLink

/**
 * A related post link together with where it opens and whether it leaves the site.
 */
private class RelatedEntry(
    val link: RelatedPostLink,
    val target: LinkTarget,
    val offSite: Boolean,
)
