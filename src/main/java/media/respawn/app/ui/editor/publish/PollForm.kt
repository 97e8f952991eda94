package media.respawn.app.ui.editor.publish

import media.respawn.shared.api.models.ResolvedMedia

/**
 * The poll dialog's own working copy, kept per slot through
 * [PublishServices.keepPollForm] and read back with [PublishServices.pollForm].
 */
internal data class PollForm(
    val question: String,
    val options: List<Option>,
) {
    /** One of the poll's options as the dialog is editing it. */
    data class Option(
        /** Which row this is. */
        val key: String,
        val name: String,
        /** The option's image, once uploaded. */
        val imageMediaId: String?,
        /** Its preview, for the thumbnail. */
        val image: ResolvedMedia?,
    )
}
