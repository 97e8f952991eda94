package media.respawn.shared.authoring.drafts

/** Result of a remote save. */
data class SavedDraft(val revision: String)
