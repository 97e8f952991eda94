package media.respawn.shared.authoring.post

/** Publishing as a suspendable task: one [PostEditorSession.submitOnce] attempt. */
internal fun PostEditorSession.submitPublication(): suspend () -> SubmitOutcome = ::submitOnce
