package media.respawn.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * The Respawn colour tokens. Color.kt builds the light and dark sets positionally, so the order of
 * the properties here is the order of the values there.
 */
data class RespawnColors(
    // Surfaces
    val background: Color,
    val card: Color,
    val subtle: Color,
    val contrast: Color,
    // Text
    val textPrimary: Color,
    val textSecondary: Color,
    val textMuted: Color,
    // Lines
    val divider: Color,
    val dividerStrong: Color,
    val outline: Color,
    // Primary and its tones
    val primary: Color,
    val primaryPressed: Color,
    val onPrimary: Color,
    val tone: Color,
    val toneStrong: Color,
    val toneWeak: Color,
    val onTone: Color,
    val stateLayer: Color,
    val accent: Color,
    // Secondary
    val secondary: Color,
    val secondaryPressed: Color,
    val onSecondary: Color,
    val secondaryTone: Color,
    // Chips and segments
    val chip: Color,
    val chipBorder: Color,
    val chipSelected: Color,
    val chipSelectedBorder: Color,
    val segmentSelected: Color,
    // Status
    val success: Color,
    val successContainer: Color,
    val onSuccess: Color,
    val warning: Color,
    val warningContainer: Color,
    val danger: Color,
    val dangerContainer: Color,
    val onDanger: Color,
    val info: Color,
    val infoContainer: Color,
    // Inverse (snackbars, tooltips)
    val inverseSurface: Color,
    val onInverseSurface: Color,
    val inversePrimary: Color,
    // Fixed brand colours
    val heroLime: Color,
    val heroLavender: Color,
    val ink: Color,
    val metacritic: Color,
    val onMetacritic: Color,
    val yandexButton: Color,
    val onYandexButton: Color,
    // Behind sheets and dialogs
    val scrim: Color,
)
