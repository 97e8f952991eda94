package media.respawn.shared.authoring

/**
 * A recognized video URL: its platform, the embedded video id and, for Twitch, a subtype.
 */
public data class ParsedVideoUrl(
    public val platform: VideoPlatform,
    public val videoId: String,
    /** Twitch only: the subtype guessed from the URL shape. Null = no certain guess. */
    public val subtype: TwitchSubtype? = null,
)
