package media.respawn.app.ui.editor.publish

/** What the surface is currently doing. */
internal enum class PublishBusy { Submitting, AcceptingRules }
