package media.respawn.shared.authoring

/** The recognized Twitch subtypes. */
public enum class TwitchSubtype { CLIP, VIDEO, CHANNEL }
