package media.respawn.shared.profile

import media.respawn.shared.api.models.MyProfile
import media.respawn.shared.api.models.UpdateMyProfileRequest

/**
 * immutable state of the profile editor.
 *
 * The bio counter and the save gate read [draft] directly.
 */
data class ProfileEditState(
    val load: ProfileEditLoad = ProfileEditLoad.Loading,
    val draft: ProfileDraft = ProfileDraft("", "", ""),
    val username: UsernameStatus = UsernameStatus.Current,
    val fieldErrors: Map<ProfileField, String> = emptyMap(),
    val save: ProfileSave = ProfileSave.Idle,
    val avatar: AvatarWork = AvatarWork.Idle,
    val avatarFailure: AvatarFailure? = null,
    val notice: ProfileNotice? = null,
) {
    /** The loaded profile, or null while the load phase isn't [ProfileEditLoad.Ready]. */
    val profile: MyProfile?
        get() = (load as? ProfileEditLoad.Ready)?.profile

    /** Patch the draft amounts to, or null when nothing changed. */
    val changes: UpdateMyProfileRequest?
        get() = profile?.let { changesOf(it, draft) }

    /**
     * The gate: there is something to save, nothing is already in flight,
     * no field is over its limit, and the username is neither unavailable
     * nor empty.
     */
    val canSave: Boolean
        get() {
            // Also false until the load is Ready, since changes is null without a profile.
            if (changes == null) return false
            // Blocks a second save while one is already in flight.
            if (save == ProfileSave.Saving) return false
            // Limits count trimmed text, as changesOf sends it, so 100 characters plus trailing
            // spaces still pass.
            if (draft.name.trim().length > NAME_MAX_LENGTH) return false
            if (draft.bio.trim().length > BIO_MAX_LENGTH) return false
            // Any other username status passes, including Current.
            return when (username) {
                is UsernameStatus.Unavailable, UsernameStatus.Empty -> false
                else -> true
            }
        }
}
