package media.respawn.shared.authoring.post

import media.respawn.shared.authoring.drafts.SyncOutcome

/** Answers false for every failed outcome. */
internal class SettleFailed : suspend (SyncOutcome.Failed) -> Boolean {
    /**
     * Every failure answers false; the outcome's contents are never read.
     */
    override suspend fun invoke(outcome: SyncOutcome.Failed): Boolean = false
}
