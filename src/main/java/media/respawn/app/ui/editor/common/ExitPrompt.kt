package media.respawn.app.ui.editor.common

/** What leaving the editor needs to warn about; see [exitPromptOf]. */
enum class ExitPrompt { Uploading, Unsent, Conflict, Rejected, Gone, Unsaved }
