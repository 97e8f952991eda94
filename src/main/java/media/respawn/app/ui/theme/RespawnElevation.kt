/*
 * Three elevation steps in dp, from xs (2 dp) up to md (12 dp).
 */
package media.respawn.app.ui.theme

import androidx.compose.ui.unit.dp

object RespawnElevation {
    val xs = 2.dp
    val sm = 6.dp
    val md = 12.dp
}
