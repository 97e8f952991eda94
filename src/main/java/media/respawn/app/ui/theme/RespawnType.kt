package media.respawn.app.ui.theme

import androidx.compose.ui.text.TextStyle

// Five text styles on top of the Material typography.
data class RespawnType(
    /** Monospace tag style. */
    val tag: TextStyle,
    /** Reader prose body. */
    val prose: TextStyle,
    /** Reader prose H2. */
    val proseH2: TextStyle,
    /** Reader prose H3. */
    val proseH3: TextStyle,
    /** Reader prose blockquote. */
    val proseQuote: TextStyle,
)
