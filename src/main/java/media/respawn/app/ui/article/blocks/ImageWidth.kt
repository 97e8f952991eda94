package media.respawn.app.ui.article.blocks

/**
 * How much of its column one image claims.
 */
sealed interface ImageWidth {
  /** A fixed width in pixels. */
  data class Fixed(val px: Int) : ImageWidth

  /** Takes this share of the column width. */
  data class Share(val fraction: Float) : ImageWidth

  /** Takes the whole column width. */
  data object Full : ImageWidth
}
