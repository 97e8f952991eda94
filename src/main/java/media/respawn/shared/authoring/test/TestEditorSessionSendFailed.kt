package media.respawn.shared.authoring.test

import media.respawn.shared.authoring.drafts.SyncOutcome

/** [saveFailed], for sending. */
internal suspend fun sendFailed(failed: SyncOutcome.Failed): Boolean = false
