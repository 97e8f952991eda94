package media.respawn.app.ui.comments

import media.respawn.shared.api.models.GifSticker
import media.respawn.shared.api.models.GifStickerCategory

/** Grouped callbacks for the GIF sticker picker. */
class GifPickerActions(
  val onSearch: (String) -> Unit,
  val onCategory: (GifStickerCategory?) -> Unit,
  val onLoadMore: () -> Unit,
  val onRetry: () -> Unit,
  val onPick: (GifSticker) -> Unit,
)
