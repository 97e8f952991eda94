package media.respawn.app.ui.editor.test

/** The ways a submit can be started from the test screen. */
enum class SubmitAction {
    /**
     * Declaration order fixes each constant's ordinal, so reordering changes ordinal-based values.
     */
    Publish,

    Moderation,

    Send,

    InPlace,
}
