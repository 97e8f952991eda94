/*
 * Names the one-shot confirmation shown after an avatar upload or removal succeeds.
 */
package media.respawn.shared.profile

/**
 * Set only when the avatar job returns no failure; cleared by dismissNotice or by starting another
 * avatar job.
 */
enum class ProfileNotice { AvatarUploaded, AvatarRemoved }
