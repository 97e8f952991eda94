package media.respawn.shared.feed

import media.respawn.shared.api.models.FeedTestSlot
import media.respawn.shared.api.models.PostCard

/**
 * One row of the feed:
 * - [Test] — a test slot;
 * - [Hero] — a post shown as the hero card;
 * - [Post] — an ordinary card.
 */
sealed interface FeedEntry {

    /** Stable identity of the row. */
    val key: String

    /** A regular card. */
    data class Post(val post: PostCard) : FeedEntry {
        override val key: String
            get() = "post:${post.id}"
    }

    /** A test slot. */
    data class Test(val slot: FeedTestSlot) : FeedEntry {
        /**
         * The "test:" prefix keeps a slot's key apart from a post with the same id.
         */
        override val key: String
            get() = "test:${slot.test.id}"
    }

    /** A post shown as the hero card. */
    data class Hero(val post: PostCard) : FeedEntry {
        /**
         * Same key as Post, so one post appearing as both hero and card would give duplicate keys.
         */
        override val key: String
            get() = "post:${post.id}"
    }
}
