/*
 * Builds the app's theme root: it settles light or dark from the mode, takes the matching color
 * and shadow sets, and builds type from the prose size. It publishes those sets through three
 * static composition locals, which the RespawnTheme object's getters read. It wraps content in
 * MaterialTheme with a scheme derived from the same colors. Innermost, it provides a ripple
 * configuration built from the colors' state layer.
 */
package media.respawn.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.LocalRippleConfiguration
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RippleConfiguration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * With no provider above, reading any of these three locals runs its default, which throws.
 */
internal val LocalRespawnColors = staticCompositionLocalOf<RespawnColors> { error("RespawnTheme is not set") }
internal val LocalRespawnType = staticCompositionLocalOf<RespawnType> { error("RespawnTheme is not set") }
internal val LocalRespawnShadows = staticCompositionLocalOf<RespawnShadows> { error("RespawnTheme is not set") }

/**
 * The Respawn theme root. The locals provided here are the surface the rest of
 * the app reads tokens through.
 */
@Composable
fun RespawnTheme(
    themeMode: ThemeMode = ThemeMode.System,
    proseSize: ProseSize = ProseSize.Normal,
    content: @Composable () -> Unit,
) {
    // SYSTEM resolves here; LIGHT/DARK never touch isSystemInDarkTheme.
    val dark = when (themeMode) {
        ThemeMode.System -> isSystemInDarkTheme()
        ThemeMode.Light -> false
        ThemeMode.Dark -> true
    }
    // Shadows below follow the same dark flag, so colors and shadows always switch together.
    val colors = if (dark) RespawnDarkColors else RespawnLightColors

    // Each cache rebuilds only when its key changes: the scheme and ripple when light and dark
    // switch, the type when proseSize changes.
    val scheme = remember(colors) { colors.toColorScheme() }
    val type = remember(proseSize) { respawnType(proseSize) }
    val ripple = remember(colors) { colors.rippleConfiguration() }

    CompositionLocalProvider(
        LocalRespawnColors provides colors,
        LocalRespawnType provides type,
        LocalRespawnShadows provides if (dark) RespawnDarkShadows else RespawnLightShadows,
    ) {
        MaterialTheme(colorScheme = scheme, shapes = RespawnShapes, typography = RespawnTypography) {
            CompositionLocalProvider(LocalRippleConfiguration provides ripple, content = content)
        }
    }
}

/**
 * Maps RespawnColors to LocalRippleConfiguration: the state-layer color made
 * opaque, with its alpha carried in rippleAlpha instead.
 */
private fun RespawnColors.rippleConfiguration(): RippleConfiguration {
    // For example, a state layer at alpha 0.12 gives an opaque ripple color with all four ripple
    // alphas set to 0.12.
    val alpha = stateLayer.alpha
    return RippleConfiguration(
        color = stateLayer.copy(alpha = 1f),
        rippleAlpha = RippleAlpha(alpha, alpha, alpha, alpha),
    )
}
