package media.respawn.app.ui.feed

import media.respawn.shared.authoring.AuthorWork

/**
 * Shortcuts to the author's works: the [recent] works, a handler to continue a work, and a
 * handler to open the works list.
 */
internal class WorksShortcuts(
    val recent: RecentWorks,
    val onContinue: (AuthorWork) -> Unit,
    val onWorks: () -> Unit,
)
