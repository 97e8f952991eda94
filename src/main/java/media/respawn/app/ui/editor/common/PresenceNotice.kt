package media.respawn.app.ui.editor.common

/**
 * Whether somebody else also has this post open.
 */
public sealed interface PresenceNotice {

  /** The post is open elsewhere. */
  public data object Elsewhere : PresenceNotice

  /**
   * These users have the post open; never empty.
   */
  public data class Others(public val names: List<String>) : PresenceNotice {
    /**
     * Building this with an empty list throws IllegalArgumentException; Elsewhere covers the case
     * with no names.
     */
    init {
      require(names.isNotEmpty()) { "Somebody has the post open" }
    }
  }
}
