package media.respawn.shared.authoring.drafts

/** A draft as the server currently holds it: its revision and captured state. */
data class RemoteDraft(val revision: String, val snapshot: DraftSnapshot)
