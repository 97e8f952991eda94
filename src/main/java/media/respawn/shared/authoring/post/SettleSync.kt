package media.respawn.shared.authoring.post

import media.respawn.shared.authoring.drafts.SyncOutcome

/**
 * Syncs the session's draft directly by its local id.
 */
internal class SettleSync(
    private val session: PostEditorSession,
) : suspend () -> SyncOutcome {
    /**
     * Syncs by local id alone; the server id plays no part here.
     */
    override suspend operator fun invoke(): SyncOutcome = this.session.deps.sync.sync(this.session.localId)
}
