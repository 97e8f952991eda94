/*
 * Corner radii in dp, from xs to lg, which RespawnShapes maps onto Material 3 shape slots.
 */
package media.respawn.app.ui.theme

import androidx.compose.ui.unit.dp

object RespawnRadius {
    val xs = 4.dp
    val sm = 6.dp
    val md = 8.dp
    val lg = 12.dp
}
