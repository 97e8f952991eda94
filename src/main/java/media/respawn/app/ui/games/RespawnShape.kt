package media.respawn.app.ui.games

import androidx.compose.foundation.shape.RoundedCornerShape

/** Shapes of the games screens beyond the theme's small/medium/large. */
object RespawnShape {
    /** Fully rounded ends, for chips and badges. */
    val Pill = RoundedCornerShape(50)
}
