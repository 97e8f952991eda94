package media.respawn.shared.resolve

/**
 * What a link resolves to: the object it names, its canonical path and the URL to send the user to.
 */
sealed interface ResolvedDestination {

    /** The URL the user should land on. */
    val url: String

    /** Canonical path of the destination. */
    val canonicalPath: String

    /** A profile. */
    data class Profile(val ref: String, override val canonicalPath: String, override val url: String) : ResolvedDestination

    /** A test. */
    data class Test(val ref: String, override val canonicalPath: String, override val url: String) : ResolvedDestination

    /** A category. */
    data class Category(val ref: String, override val canonicalPath: String, override val url: String) : ResolvedDestination

    /** A game. */
    data class Game(val ref: String, override val canonicalPath: String, override val url: String) : ResolvedDestination

    /** An article. */
    data class Article(val ref: String, override val canonicalPath: String, override val url: String) : ResolvedDestination

    /** A tag. */
    data class Tag(val ref: String, override val canonicalPath: String, override val url: String) : ResolvedDestination

    /** A destination that names no known object. */
    data class Unknown(override val canonicalPath: String, override val url: String) : ResolvedDestination

    /** A plain redirect to [url], with no object behind it. */
    data class Redirect(override val canonicalPath: String, override val url: String) : ResolvedDestination
}
