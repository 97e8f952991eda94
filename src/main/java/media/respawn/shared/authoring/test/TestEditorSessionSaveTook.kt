package media.respawn.shared.authoring.test

import media.respawn.shared.authoring.drafts.SyncOutcome

/** Hands the outcome of a save to [TestEditorSession.took]. */
internal suspend fun TestEditorSession.tookSave(outcome: SyncOutcome) {
    // Saves share this handling with sends; see [tookSend].
    took(outcome)
}
