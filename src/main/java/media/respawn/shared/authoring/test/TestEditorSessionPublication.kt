package media.respawn.shared.authoring.test

import media.respawn.shared.authoring.drafts.SyncOutcome

/** Submits this session's draft for publication. */
internal suspend fun TestEditorSession.submitPublication(): SyncOutcome = sync.submit(localId)
