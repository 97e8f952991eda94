package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/** One AI cover: media id + resolved media fields. */
@Serializable
public data class PostAiCover(
  val mediaId: String,
  val media: ResolvedMedia,
)
