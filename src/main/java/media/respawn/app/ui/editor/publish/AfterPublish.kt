package media.respawn.app.ui.editor.publish

/** Куда ведёт «опубликовано». */
enum class AfterPublish {
    /** К работам. */
    Works,

    /** Пустая форма для следующей. */
    WriteAnother,

    /** Закрыть. */
    Close,
}
