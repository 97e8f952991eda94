package media.respawn.shared.feed

/** Share of a post on screen that counts as a real impression. */
const val IMPRESSION_VISIBLE_FRACTION = 0.5f
