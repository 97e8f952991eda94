package media.respawn.app.ui.editor.common

/** Colour weight of a status word. */
internal enum class StatusTone {
  /**
   * Reordering these entries changes their ordinal and compareTo results.
   */
  Ok,
  Busy,
  Device,
  Bad,
}
