package media.respawn.app.ui.editor.publish

/** A post field the publish flow can report as missing. */
internal enum class PublishGap { Title, Category, Format }
