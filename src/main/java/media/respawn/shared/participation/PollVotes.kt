package media.respawn.shared.participation

import media.respawn.shared.api.models.Poll
import media.respawn.shared.net.ApiResult

/**
 * A poll's live vote picture.
 *
 * @property poll The poll to render, with counts matching [chosen].
 * @property chosen The option ids the viewer chose, or `null`.
 * @property saving A save is in flight.
 * @property failure The last failure, or `null`.
 */
public data class PollVotes(
  val poll: Poll,
  val chosen: Set<String>?,
  val saving: Boolean,
  val failure: ApiResult.Failure?,
) {
  /** Whether the viewer has chosen any option. */
  public val voted: Boolean get() = !chosen.isNullOrEmpty()
}
