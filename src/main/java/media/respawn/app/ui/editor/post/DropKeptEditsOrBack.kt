package media.respawn.app.ui.editor.post

import androidx.compose.runtime.MutableIntState
import media.respawn.shared.authoring.drafts.LocalDrop
import media.respawn.shared.authoring.post.KeptPostEdits

/**
 * Drops the kept post edits in [environment] and leaves the screen once they are gone.
 *
 * When the drop is refused because the store is closing or locked, [attempt] is bumped so
 * the screen can try again.
 *
 * @property environment Environment the kept edits are dropped in.
 * @property kept The kept edits to drop.
 * @property onBack Invoked once the edits are dropped or were already missing.
 * @property attempt Screen key bumped on every refused drop.
 */
internal class DropKeptEditsOrBack(
    private val environment: PostEditorEnvironment,
    private val kept: KeptPostEdits,
    private val onBack: () -> Unit,
    private val attempt: MutableIntState,
) {

    /** Drops the kept edits, signalling [onBack] on success and bumping [attempt] otherwise. */
    suspend fun run() {
        // Only Dropped or Missing leaves the screen; Missing counts as done because nothing is
        // left to drop. Closing or Locked only bumps the key, so the screen can retry.
        when (environment.dropKept(kept)) {
            LocalDrop.Dropped, LocalDrop.Missing -> onBack()
            is LocalDrop.Closing, LocalDrop.Locked -> attempt.intValue++
        }
    }
}
