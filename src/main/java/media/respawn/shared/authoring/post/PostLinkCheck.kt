package media.respawn.shared.authoring.post

/**
 * The outcome of checking a candidate link. [Accepted] carries the accepted ref,
 * [Refused] marks a rejected link and [Blank] an empty one.
 */
sealed interface PostLinkCheck {
    data object Blank : PostLinkCheck
    data object Refused : PostLinkCheck
    /**
     * Only this outcome carries a ref; Blank and Refused hold nothing.
     */
    data class Accepted(val link: PostLinkRef) : PostLinkCheck
}
