package media.respawn.app.ui.editor.common

/**
 * Save state of a post in the editor.
 */
public sealed interface SaveStatus {
  /** Not saved. */
  public data object Unsaved : SaveStatus

  /** A save is scheduled at [atMillis]. */
  public data class Waiting(public val atMillis: Long) : SaveStatus

  /** The draft is being sent to the server. */
  public data object Saving : SaveStatus

  /** The post is locked. */
  public data object Locked : SaveStatus

  /** Saved, at [atMillis] when known. */
  public data class Saved(public val atMillis: Long?) : SaveStatus

  /** The server refused the changes. */
  public data object Rejected : SaveStatus

  /** The post is gone. */
  public data object Gone : SaveStatus

  /** The post's state conflicts with the server's. */
  public data object StateConflict : SaveStatus

  /** Saving failed. */
  public data object Failed : SaveStatus

  /** Kept on the device only. */
  public data object OnDevice : SaveStatus

  /** Changes are being submitted. */
  public data object Submitting : SaveStatus

  /** Changes are being applied. */
  public data object Applying : SaveStatus

  /** The post is being deleted. */
  public data object Deleting : SaveStatus

  /** The local and server versions conflict. */
  public data object Conflict : SaveStatus

  /** The local draft is being discarded. */
  public data object Discarding : SaveStatus
}
