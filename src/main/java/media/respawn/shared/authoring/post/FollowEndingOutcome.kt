package media.respawn.shared.authoring.post

import media.respawn.shared.authoring.drafts.SyncOutcome

/**
 * Passes the outcome through, or drops it (null) once the session is ending.
 */
internal class FollowEndingOutcome : suspend (SyncOutcome, Boolean) -> SyncOutcome? {
    /**
     * A true ending flag always yields null, whatever the outcome was.
     */
    override suspend operator fun invoke(outcome: SyncOutcome, ending: Boolean): SyncOutcome? =
        if (ending) null else outcome
}
