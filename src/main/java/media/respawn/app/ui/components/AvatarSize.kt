package media.respawn.app.ui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The fixed set of avatar diameters, each with the size used for its initials.
 */
enum class AvatarSize(
    internal val size: Dp,
    internal val initials: Dp,
) {
    /**
     * Initials shrink less than the diameter: 20dp gets 9dp, 96dp gets 32dp.
     */
    ExtraSmall(20.dp, 9.dp),
    Chip(24.dp, 9.dp),
    Small(28.dp, 11.dp),
    Medium(40.dp, 14.dp),
    Large(64.dp, 22.dp),
    ExtraLarge(96.dp, 32.dp),
}
