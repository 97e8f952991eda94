/*
 * Pairs a link's display text with the handler run on click.
 */
package media.respawn.app.ui.components

data class TextLink(
    val text: String,
    val onClick: () -> Unit,
)
