/*
 * Maps the corner radii onto Material 3 shape slots and defines light and dark shadow sets. Each
 * set holds three downward shadows whose offset and blur grow from the first to the third. The
 * dark set uses pure black at higher opacity than the light set.
 */
package media.respawn.app.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp

/**
 * extraLarge reuses the lg radius, so large and extraLarge shapes both round their corners by 12
 * dp.
 */
val RespawnShapes = Shapes(
    extraSmall = RoundedCornerShape(RespawnRadius.xs),
    small      = RoundedCornerShape(RespawnRadius.sm),
    medium     = RoundedCornerShape(RespawnRadius.md),
    large      = RoundedCornerShape(RespawnRadius.lg),
    extraLarge = RoundedCornerShape(RespawnRadius.lg),
)

/** Shadow dropped straight down by [offsetY] dp with a [blur] dp radius. */
private fun cssShadow(offsetY: Int, blur: Int, color: Color): Shadow =
    Shadow(radius = blur.dp, color = color, offset = DpOffset(0.dp, offsetY.dp))

val RespawnLightShadows = RespawnShadows(
    cssShadow(6,  20, Color(0x140F121B)),
    cssShadow(10, 30, Color(0x1F0F121B)),
    cssShadow(24, 48, Color(0x2E0D1018)),
)

val RespawnDarkShadows = RespawnShadows(
    cssShadow(6,  20, Color(0x59000000)),
    cssShadow(10, 30, Color(0x80000000)),
    cssShadow(24, 48, Color(0x99000000)),
)
