/*
 * Holds an author's latest work and a work count, both nullable, for WorksShortcuts.
 */
package media.respawn.app.ui.feed

import media.respawn.shared.authoring.AuthorWork

internal data class RecentWorks(
    val latest: AuthorWork?,
    val count: Int?,
)
