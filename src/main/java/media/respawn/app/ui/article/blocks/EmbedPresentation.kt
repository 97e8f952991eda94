package media.respawn.app.ui.article.blocks

import media.respawn.shared.api.VideoPlatformId

/** What one video block shows in the column. */
sealed interface EmbedPresentation {
  /** An in-app player for an address the policy allows. */
  data class Player(
    val platform: VideoPlatformId,
    /** The address the player loads. */
    val playerUrl: String,
    /** The preview image, if the block has one. */
    val previewUrl: String?,
    /** The rules the player's navigations answer to. */
    val policy: EmbedPolicy,
  ) : EmbedPresentation

  /** A card linking to the page outside the app. */
  data class ExternalCard(
    val platform: VideoPlatformId,
    val url: String,
  ) : EmbedPresentation

  /** Carried nothing that may be shown or followed. */
  data object Hidden : EmbedPresentation

  /** A platform this module does not know. */
  data object OnSite : EmbedPresentation
}
