package media.respawn.shared.authoring.test

import media.respawn.shared.authoring.drafts.SyncOutcome

/** Answers false for every failed save. */
internal suspend fun saveFailed(failed: SyncOutcome.Failed): Boolean = false
