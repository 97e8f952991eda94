package media.respawn.app.ui.profile

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import media.respawn.shared.profile.MyProfiles
import media.respawn.shared.profile.ProfileEditor

/**
 * Own-profile coordinator — lazily opens one shared [ProfileEditor] in its own
 * child scope and closes it on demand.
 */
class OwnProfile(val profiles: MyProfiles, private val scope: CoroutineScope) {
    private var open: Pair<ProfileEditor, CoroutineScope>? = null

    /**
     * Repeat calls return the same editor until closeEditor(); the first call builds it, records
     * it, then starts it.
     */
    fun editor(): ProfileEditor =
        open?.first ?: run {
            // SupervisorJob child of the owning scope: disposing the editor ends
            // its observers without cancelling the parent.
            val s = CoroutineScope(scope.coroutineContext + SupervisorJob(scope.coroutineContext[Job]))
            val e = ProfileEditor(profiles, s)
            open = e to s
            e.start()
            e
        }

    fun closeEditor() {
        // Cancels only the editor's own scope, not the parent. Does nothing when no editor is
        // open; the next editor() builds a new one.
        open?.second?.cancel()
        open = null
    }

    /** The reader signed out: an open editor ends with the account it was editing. */
    fun onReaderSignedOut() = closeEditor()

    /**
     * The own profile changed elsewhere (another device, the site): fetches it again; [profiles]
     * publishes the answer to every screen and an open editor.
     */
    fun refresh() {
        scope.launch { profiles.load() }
    }
}
