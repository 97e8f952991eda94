package media.respawn.app.ui.theme

import androidx.compose.ui.graphics.shadow.Shadow

// Three shadow levels: xs, sm, md. Light and dark themes provide their own set.
data class RespawnShadows(
    val xs: Shadow,
    val sm: Shadow,
    val md: Shadow,
)
