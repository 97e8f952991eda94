package media.respawn.shared.authoring

/**
 * [value] is the lowercase platform name.
 */
enum class VideoPlatform(val value: String) {
  YOUTUBE("youtube"),

  /** `videoId` is a 32-char hex id; anything not matching `[a-f0-9]{32}` is rejected. */
  RUTUBE("rutube"),

  /**
   * Parser emits the canonical `videoId` assembled as `"{oid}_{id}"`: signed `oid` (may be negative for a
   * group) plus unsigned numeric `id`.
   */
  VK("vk"),
  TWITTER("twitter"),

  /** Clip slug, channel login or numeric VOD id (see [TwitchSubtype]). */
  TWITCH("twitch"),
  /**
   * The id is the `r/{sub}/comments/{id}` permalink path, with query and fragment stripped.
   */
  REDDIT("reddit"),

  /** Telegram public post `t.me/{channel}/{msg}`, stored as `"{channel}/{msg}"`. */
  TELEGRAM("telegram"),
}
