package media.respawn.app.ui.editor.test

/** A checklist bucket. */
enum class ChecklistGroup {
    /**
     * ChecklistView.total counts these entries, so adding one raises it from 3.
     */
    About,
    Results,
    Questions,
}
