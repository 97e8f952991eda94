/*
 * Applies a Mine or Site version choice to a post editor session, then resets the shared busy flag
 * to false once that suspend call returns.
 */
package media.respawn.app.navigation

import androidx.compose.runtime.MutableState
import media.respawn.app.ui.editor.common.VersionSide
import media.respawn.shared.authoring.post.PostEditorSession

internal suspend fun postVersionChoiceBusy(
    side: VersionSide,
    session: PostEditorSession,
    busy: MutableState<Boolean>,
) {
    when (side) {
        VersionSide.Mine -> session.keepMine()
        VersionSide.Site -> session.takeSite()
    }
    // The choice is applied; clear the busy flag.
    busy.value = false
}
