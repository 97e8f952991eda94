package media.respawn.shared.feed

/** Which page of a feed is being fetched. */
enum class FeedLoadStage { First, Refresh, More }
