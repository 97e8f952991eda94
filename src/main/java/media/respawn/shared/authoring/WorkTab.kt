package media.respawn.shared.authoring

import media.respawn.shared.api.models.WorkScope

/** The work list's top-level tabs. */
enum class WorkTab {
  /**
   * Drafts, Review and Rejected all page the UNFINISHED scope, so these three tabs share one
   * server listing.
   */
  Drafts,

  /** Under review. */
  Review,

  /** Rejected. */
  Rejected,

  /** Published, scheduled included. */
  Published,
  ;

  /** Server page scope: PUBLISHED for the published tab, UNFINISHED for every other tab. */
  val scope: WorkScope get() = if (this == Published) WorkScope.PUBLISHED else WorkScope.UNFINISHED
}
