package media.respawn.shared.authoring

/** One row of the work list, identified by [key] within its [tab]. */
interface WorkRow {
  /**
   * Unique only within [tab]; two tabs may hold rows with the same key.
   */
  val key: String
  val tab: WorkTab
}
