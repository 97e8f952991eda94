package media.respawn.app.ui.editor.publish

/** Which action a [LiveNotice] reports on. */
enum class LiveAction { Apply, Discard }
