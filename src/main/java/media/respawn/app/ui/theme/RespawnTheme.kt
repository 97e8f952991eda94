package media.respawn.app.ui.theme

import androidx.compose.runtime.Composable

/**
 * Access point for the Respawn design tokens inside [RespawnTheme].
 *
 *     RespawnTheme.colors
 *     RespawnTheme.type.prose
 *
 * Read the tokens through this object rather than the underlying
 * CompositionLocals.
 */
object RespawnTheme {
    val colors: RespawnColors
        @Composable
        get() = LocalRespawnColors.current

    val type: RespawnType
        @Composable
        get() = LocalRespawnType.current

    val shadows: RespawnShadows
        @Composable
        get() = LocalRespawnShadows.current
}
