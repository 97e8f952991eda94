package media.respawn.app.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The spacing scale. Not composition-read — static tokens.
 */
object RespawnSpacing {
    /**
     * Steps are multiples of 4dp; there are no s7, s9 or s11 tokens.
     */
    val s1: Dp = 4.dp
    val s2: Dp = 8.dp
    val s3: Dp = 12.dp
    val s4: Dp = 16.dp
    val s5: Dp = 20.dp
    val s6: Dp = 24.dp
    val s8: Dp = 32.dp
    val s10: Dp = 40.dp
    val s12: Dp = 48.dp

    /** The edge gutter. */
    val gutter: Dp = s4

    /** The 48dp minimum touch target. */
    val touch: Dp = 48.dp
}
