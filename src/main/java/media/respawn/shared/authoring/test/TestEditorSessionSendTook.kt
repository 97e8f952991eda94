/*
 * Passes the outcome of a send to took, as tookSave does for saves.
 */
package media.respawn.shared.authoring.test

import media.respawn.shared.authoring.drafts.SyncOutcome

internal suspend fun TestEditorSession.tookSend(outcome: SyncOutcome) {
    took(outcome)
}
