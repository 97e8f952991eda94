package media.respawn.shared.api

import media.respawn.shared.api.models.CommentReactionInputReaction
import media.respawn.shared.api.models.PostReactionInputReaction

/**
 * Client-facing reaction identity. The known/pickable distinctions are
 * interface hierarchy, not runtime flags; anything the client doesn't
 * recognise is kept as [Unknown].
 */
sealed interface ReactionId {
    /**
     * Must equal the server's id exactly. fromRaw compares case-sensitively, so "love" becomes
     * Unknown("love"), not Love.
     */
    val raw: String

    /** A reaction this API version knows — a type-safe identity to switch on. */
    sealed interface Known : ReactionId

    /**
     * Pickable on both posts and comments, so it carries both input values.
     */
    data object Love : Known, Pickable, CommentPickable {
        override val raw = "LOVE"; override val input = PostReactionInputReaction.LOVE
        override val commentInput = CommentReactionInputReaction.LOVE
    }

    data object Fire : Known, Pickable, CommentPickable {
        override val raw = "FIRE"; override val input = PostReactionInputReaction.FIRE
        override val commentInput = CommentReactionInputReaction.FIRE
    }

    data object Laugh : Known, Pickable, CommentPickable {
        override val raw = "LAUGH"; override val input = PostReactionInputReaction.LAUGH
        override val commentInput = CommentReactionInputReaction.LAUGH
    }

    /**
     * Post-only: not CommentPickable, so it has no comment input.
     */
    data object Wow : Known, Pickable {
        override val raw = "WOW"; override val input = PostReactionInputReaction.WOW
    }

    data object Thinking : Known, Pickable, CommentPickable {
        override val raw = "THINKING"; override val input = PostReactionInputReaction.THINKING
        override val commentInput = CommentReactionInputReaction.THINKING
    }

    data object Sad : Known, Pickable {
        override val raw = "SAD"; override val input = PostReactionInputReaction.SAD
    }

    data object Angry : Known, Pickable {
        override val raw = "ANGRY"; override val input = PostReactionInputReaction.ANGRY
    }

    /** Comment-only reaction — not a post input. */
    data object Moai : Known, CommentPickable {
        override val raw = "MOAI"; override val commentInput = CommentReactionInputReaction.MOAI
    }

    /** Comment-only reaction — not a post input. */
    data object Clown : Known, CommentPickable {
        override val raw = "CLOWN"; override val commentInput = CommentReactionInputReaction.CLOWN
    }

    /** Comment-only reaction — not a post input. */
    data object Hundred : Known, CommentPickable {
        override val raw = "HUNDRED"; override val commentInput = CommentReactionInputReaction.HUNDRED
    }

    /** Comment-only reaction — not a post input. */
    data object Poop : Known, CommentPickable {
        override val raw = "POOP"; override val commentInput = CommentReactionInputReaction.POOP
    }

    /** A reaction this API version doesn't know — payload is the server's raw id. */
    data class Unknown(override val raw: String) : ReactionId

    /**
     * Maps onto the post create-input enum — narrower than `Known`.
     */
    sealed interface Pickable : Known {
        val input: PostReactionInputReaction
    }

    /**
     * Comment-target analogue of [Pickable] — maps onto `CommentReactionInputReaction`.
     */
    sealed interface CommentPickable : Known {
        val commentInput: CommentReactionInputReaction
    }

    companion object {
        /**
         * fromRaw searches only this list, so a reaction object left out of it is never produced
         * from server data and arrives as Unknown. Raw ids must stay distinct, or the first match
         * wins.
         */
        val known: List<Known> = listOf(
            Love, Fire, Laugh, Wow, Thinking, Sad, Angry,
            Moai, Clown, Hundred, Poop,
        )
        /**
         * Wow, Sad and Angry are post-only, while Moai, Clown, Hundred and Poop appear only in
         * commentPickable. These lists are kept by hand, so a new object needs adding here too.
         */
        val pickable: List<Pickable> = listOf(Love, Fire, Laugh, Wow, Thinking, Sad, Angry)
        /** The reactions pickable on a *comment* target — the comment input hand. */
        val commentPickable: List<CommentPickable> = listOf(Love, Fire, Laugh, Thinking, Moai, Clown, Hundred, Poop)

        /** Exact match to a known reaction, else [Unknown] (preserving the raw id). */
        fun fromRaw(raw: String): ReactionId = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
