package media.respawn.app.ui.editor.common

import media.respawn.shared.api.models.ResolvedMedia

/** An upload that has gone through. */
public data class UploadedMedia(
  public val mediaId: String,
  public val media: ResolvedMedia,
)
