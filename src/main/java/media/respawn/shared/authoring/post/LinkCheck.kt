package media.respawn.shared.authoring.post

/**
 * Only Accepted carries a mark; Refused and Blank hold no data.
 */
public sealed interface LinkCheck {
    /** Carries the mark to use — not merely a blessing. */
    public data class Accepted(val mark: TextMark.Link) : LinkCheck
    public data object Refused : LinkCheck
    public data object Blank : LinkCheck
}
