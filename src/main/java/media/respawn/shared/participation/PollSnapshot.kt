package media.respawn.shared.participation

import media.respawn.shared.api.models.Poll

/** A poll with the viewer's confirmed chosen set. */
internal data class PollSnapshot(
  val poll: Poll,
  val chosen: Set<String>?,
)
