package media.respawn.shared.authoring

/** Within-tab refinement of a work's state. [Unknown] keeps statuses this client does not recognize. */
sealed interface WorkStage {
  /** Which top-level tab this stage belongs to. */
  val tab: WorkTab

  /** A server draft. */
  data object Draft : WorkStage {
    override val tab: WorkTab = WorkTab.Drafts
  }

  /** No server draft yet: the work exists only on the device. */
  data object OnDevice : WorkStage {
    /**
     * Shares the Drafts tab with [Draft]; only the stage tells a device-only work from a server
     * draft.
     */
    override val tab: WorkTab = WorkTab.Drafts
  }

  /** Under server review. */
  data object Review : WorkStage {
    override val tab: WorkTab = WorkTab.Review
  }

  /** Rejected, with an optional [reason]. */
  data class Rejected(val reason: String?) : WorkStage {
    /**
     * [reason] is null when the rejection carries none.
     */
    override val tab: WorkTab = WorkTab.Rejected
  }

  /** Published; [scheduled] marks a future publish time. */
  data class Published(val scheduled: Boolean) : WorkStage {
    /**
     * Scheduled and already published works share one tab.
     */
    override val tab: WorkTab = WorkTab.Published
  }

  /** A status this client does not recognize yet. */
  data class Unknown(val raw: String, override val tab: WorkTab) : WorkStage
}
