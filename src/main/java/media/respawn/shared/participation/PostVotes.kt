package media.respawn.shared.participation

import media.respawn.shared.net.ApiResult

/**
 * A post's live engagement state, ready to render.
 *
 * @property score The post's score.
 * @property reactions The live reaction counts.
 * @property choice Where the viewer stands, or `null`.
 * @property saving A save is in flight.
 * @property failure The last failure, or `null`.
 */
public data class PostVotes(
  val score: Int,
  val reactions: List<ReactionTally>,
  val choice: PostChoice?,
  val saving: Boolean,
  val failure: ApiResult.Failure?,
)
