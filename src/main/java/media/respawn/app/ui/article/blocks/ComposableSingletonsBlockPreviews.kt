package media.respawn.app.ui.article.blocks

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The previews' player stand-in: an empty box in place of the embed's player.
 */
@Suppress("ktlint", "detekt")
internal object ComposableSingletonsBlockPreviews {
    /**
     * Ignores the player and draws only an empty box shaped by the modifier.
     */
    val blockPreviewLambda: @Composable (EmbedPresentation.Player, Modifier) -> Unit =
        { _, modifier ->
            Box(modifier)
        }
}
