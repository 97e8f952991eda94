package media.respawn.shared.authoring

/** Twitch channel slugs that are really sub-path keywords and must not be read as a channel. */
private val NOT_CHANNELS = setOf("videos", "clip", "clips")

private const val DIGIT = "[0-9]"

/**
 * Per-platform videoId shapes the parser emits. Explicit ASCII ranges (`[A-Za-z]`/`[a-z]`/`[0-9]`)
 * are used instead of `\w`/`\d`.
 */
private val ID_PATTERNS: Map<VideoPlatform, Regex> = mapOf(
  VideoPlatform.YOUTUBE to Regex("^[A-Za-z0-9_-]{11}$"),
  VideoPlatform.RUTUBE to Regex("^[a-f0-9]{32}$"),
  VideoPlatform.VK to Regex("^-?$DIGIT{1,20}_$DIGIT{1,20}$"),
  VideoPlatform.TWITTER to Regex("^$DIGIT{1,25}$"),
  VideoPlatform.TWITCH to Regex("^[A-Za-z0-9_-]{1,100}$"),
  VideoPlatform.TELEGRAM to Regex("^[A-Za-z0-9_]{1,64}/$DIGIT{1,12}$"),
  VideoPlatform.REDDIT to Regex("^r/[A-Za-z0-9_]{1,50}/comments/[a-z0-9]{1,12}(?:/[A-Za-z0-9_-]{0,300})?/?$"),
)

/** Full YouTube URL (watch, embed, shorts, youtu.be) → the bare 11-char videoId. */
private val YOUTUBE = Regex(
  "(?:youtube\\.com/watch\\?v=|youtu\\.be/|youtube\\.com/embed/|youtube\\.com/shorts/)([a-zA-Z0-9_-]{11})",
)
private val RUTUBE = listOf(
  Regex("rutube\\.ru/video/(?:private/)?([a-f0-9]{32})/?"),
  Regex("rutube\\.ru/play/embed/([a-f0-9]{32})"),
  Regex("rutube\\.ru/shorts/([a-f0-9]{32})/?"),
)
private const val WORD_CHAR = "[A-Za-z0-9_]"
/**
 * VK short link (`vk.com/video-oid_id`). The host must follow the start, `//` or `.`, so hosts that
 * merely end in `vk.com` (e.g. `notvk.com`) are rejected.
 */
private val VK_VIDEO = Regex("(?:^|//|\\.)(?:vk\\.com|vk\\.ru|vkvideo\\.ru)/(?:video|clip)(-?$DIGIT+_$DIGIT+)")

/** VK embedded IFRAME src (`video_ext.php?oid=…&id=…`): oid (signed) and id assemble to the canonical `videoId`. */
private val VK_EXT = Regex("(?:^|//|\\.)(?:vk\\.com|vk\\.ru|vkvideo\\.ru)/video_ext\\.php\\?.*oid=(-?$DIGIT+).*id=($DIGIT+)")
/** Twitter status URL; `x.com` host alias, numeric status id. */
private val TWITTER_STATUS = Regex("(?:twitter\\.com|x\\.com)/$WORD_CHAR+/status/($DIGIT+)")
/** Twitter/X embed IFRAME tweet id. */
private val TWITTER_EMBED = Regex("platform\\.twitter\\.com/embed/Tweet\\.html\\?id=($DIGIT+)")

/** Twitch clip id = one token right after the clips host. */
private val TWITCH_CLIPS_HOST = Regex("clips\\.twitch\\.tv/([a-zA-Z0-9_-]+)")
private val TWITCH_CHANNEL_CLIP = Regex("twitch\\.tv/$WORD_CHAR+/clip/([a-zA-Z0-9_-]+)")

private val TWITCH_VIDEO = Regex("twitch\\.tv/videos/($DIGIT+)")
/**
 * Anchored at the end, so only a bare channel URL, with an optional trailing slash or query,
 * matches.
 */
private val TWITCH_CHANNEL = Regex("twitch\\.tv/([a-zA-Z0-9_]+)/?(?:\\?.*)?$")
/** Telegram post — `t.me/{channel}/{msg}`. */
private val TELEGRAM = Regex("t\\.me/([a-zA-Z0-9_]+)/($DIGIT+)")
/** Reddit post permalink (www optional, any suffix). Capture handles `/` and `-`. */
private val REDDIT = Regex("(?:www\\.)?reddit\\.com/(r/$WORD_CHAR+/comments/.+)")

/**
 * Recognize YouTube, Rutube, VK, Twitter, Twitch, Telegram or Reddit URLs and extract the stable video
 * id. First match wins; the result is returned only if the id passes [isValidVideoId], otherwise `null`.
 */
fun parseVideoUrl(url: String): ParsedVideoUrl? {
  // Trimming first keeps pasted whitespace from breaking the end-anchored Twitch channel pattern.
  val parsed = matchVideoUrl(url.trim()) ?: return null
  // Matchers are looser than [ID_PATTERNS]: a 150-char Twitch login matches but fails the 1–100
  // limit, giving null without trying later patterns.
  return parsed.takeIf { isValidVideoId(it.platform, it.videoId) }
}

/** True when [videoId] is a well-shaped id for [platform]. */
fun isValidVideoId(platform: VideoPlatform, videoId: String): Boolean = ID_PATTERNS.getValue(platform).matches(videoId)

/**
 * The first pattern that finds a match decides the platform, so the Twitch clip and VOD paths must
 * stay ahead of the bare channel pattern.
 */
private fun matchVideoUrl(url: String): ParsedVideoUrl? {
  YOUTUBE.find(url)?.let { return ParsedVideoUrl(VideoPlatform.YOUTUBE, it.groupValues[1]) }
  for (pattern in RUTUBE) {
    pattern.find(url)?.let { return ParsedVideoUrl(VideoPlatform.RUTUBE, it.groupValues[1]) }
  }
  VK_VIDEO.find(url)?.let { return ParsedVideoUrl(VideoPlatform.VK, it.groupValues[1]) }
  // Example: `oid=-123&id=456` becomes `-123_456`.
  VK_EXT.find(url)?.let { return ParsedVideoUrl(VideoPlatform.VK, "${it.groupValues[1]}_${it.groupValues[2]}") }
  TWITTER_STATUS.find(url)?.let { return ParsedVideoUrl(VideoPlatform.TWITTER, it.groupValues[1]) }
  TWITTER_EMBED.find(url)?.let { return ParsedVideoUrl(VideoPlatform.TWITTER, it.groupValues[1]) }
  // `clips.twitch.tv/embed?...` yields the token `embed`, which is not a clip id, so matching
  // continues.
  TWITCH_CLIPS_HOST.find(url)?.let { match ->
    if (match.groupValues[1] != "embed") return ParsedVideoUrl(VideoPlatform.TWITCH, match.groupValues[1], TwitchSubtype.CLIP)
  }
  TWITCH_CHANNEL_CLIP.find(url)?.let { return ParsedVideoUrl(VideoPlatform.TWITCH, it.groupValues[1], TwitchSubtype.CLIP) }
  TWITCH_VIDEO.find(url)?.let { return ParsedVideoUrl(VideoPlatform.TWITCH, it.groupValues[1], TwitchSubtype.VIDEO) }
  TWITCH_CHANNEL.find(url)?.let { match ->
    if (match.groupValues[1] !in NOT_CHANNELS) {
      return ParsedVideoUrl(VideoPlatform.TWITCH, match.groupValues[1], TwitchSubtype.CHANNEL)
    }
  }
  TELEGRAM.find(url)?.let { return ParsedVideoUrl(VideoPlatform.TELEGRAM, "${it.groupValues[1]}/${it.groupValues[2]}") }
  REDDIT.find(url)?.let { match ->
    val tail = match.groupValues[1]
    // The capture runs to the end of the URL, so cut at the first `?` or `#`:
    // `r/a/comments/b1/t?x=1#c` gives `r/a/comments/b1/t`.
    val end = tail.indexOfAny(charArrayOf('?', '#')).let { if (it < 0) tail.length else it }
    return ParsedVideoUrl(VideoPlatform.REDDIT, tail.substring(0, end))
  }
  return null
}
