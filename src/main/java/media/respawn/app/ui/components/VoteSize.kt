/*
 * Gives each vote size a height and a minimum score width, for example Regular at 40dp and 22dp.
 */
package media.respawn.app.ui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

enum class VoteSize(internal val height: Dp, internal val scoreMinWidth: Dp) {
    Regular(40.dp, 22.dp),
    Small(28.dp, 14.dp),
}
