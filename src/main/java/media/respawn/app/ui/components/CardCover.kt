package media.respawn.app.ui.components

import androidx.compose.ui.graphics.painter.Painter
import media.respawn.shared.api.models.MediaVideo

/** A card's cover picture, with an optional video. */
class CardCover(val picture: Painter, val video: MediaVideo?)
