package media.respawn.shared.blocks

/** What a pending block write asks for: to block the user, or to unblock them. */
enum class BlockVerb { Block, Unblock }
