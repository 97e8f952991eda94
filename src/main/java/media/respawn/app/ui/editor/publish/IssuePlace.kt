package media.respawn.app.ui.editor.publish

/**
 * Where a publish issue lives.
 *
 *  - [Editor]     → the issue belongs in the editor.
 *  - [Here]       → the section to show it in.
 *  - [Nowhere]    → the issue has no place to show.
 */
sealed interface IssuePlace {
    data object Editor : IssuePlace
    /**
     * Equal to another Here exactly when both name the same section.
     */
    data class Here(val section: PublishSection) : IssuePlace
    data object Nowhere : IssuePlace
}
