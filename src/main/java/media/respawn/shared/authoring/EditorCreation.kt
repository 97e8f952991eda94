package media.respawn.shared.authoring

/**
 * The response header that reports a replay.
 */
public const val IDEMPOTENT_REPLAYED: String = "Idempotent-Replayed"
