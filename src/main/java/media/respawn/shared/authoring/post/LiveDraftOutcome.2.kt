package media.respawn.shared.authoring.post

import media.respawn.shared.authoring.drafts.SyncOutcome

/**
 * Answers false for every failed outcome.
 */
internal class LiveDraftOutcome : suspend (SyncOutcome.Failed) -> Boolean {
    /**
     * The argument is unused; every failure, of any kind, gives false.
     */
    override suspend fun invoke(outcome: SyncOutcome.Failed): Boolean = false
}
