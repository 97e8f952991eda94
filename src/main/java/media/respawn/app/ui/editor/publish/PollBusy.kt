package media.respawn.app.ui.editor.publish

/** The poll write in flight. */
enum class PollBusy { Saving, Deleting }
