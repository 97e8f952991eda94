package media.respawn.app.ui.editor.publish

/** Sections of the publish form that can be scrolled to. */
enum class PublishSection { Category, Format, Cover, Games }
