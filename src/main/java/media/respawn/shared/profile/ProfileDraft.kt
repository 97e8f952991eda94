package media.respawn.shared.profile

/**
 * The editable fields of a profile.
 */
data class ProfileDraft(
    val name: String,
    val username: String,
    val bio: String,
)
