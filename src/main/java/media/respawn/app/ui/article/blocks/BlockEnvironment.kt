package media.respawn.app.ui.article.blocks

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * What a block needs that isn't the block itself: its article, how its links are opened,
 * how code is copied, and how an embedded player is built.
 */
class BlockEnvironment(
    /** The article the rendered blocks came from. */
    val articleUrl: String,
    /** Opens a link on its resolved target. */
    val onLink: (LinkTarget) -> Unit,
    /** Copies a code block's source text. */
    val onCopyCode: (String) -> Unit,
    /** Builds the player for an embed. */
    val embedPlayer: @Composable (EmbedPresentation.Player, Modifier) -> Unit,
)
