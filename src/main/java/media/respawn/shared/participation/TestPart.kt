package media.respawn.shared.participation

/**
 * One test's id with the vote state it was read with.
 */
public class TestPart internal constructor(
  internal val testId: String,
  internal val snapshot: VoteSnapshot,
)
