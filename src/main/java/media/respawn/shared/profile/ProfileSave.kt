package media.respawn.shared.profile

/**
 * State of a profile save: idle, in progress, saved, or failed with a
 * [ProfileSaveFailure].
 */
public sealed interface ProfileSave {
    public data object Idle : ProfileSave

    public data object Saving : ProfileSave

    public data object Saved : ProfileSave

    /**
     * Only Failed carries data: the reason the save did not succeed.
     */
    public data class Failed(
        val failure: ProfileSaveFailure,
    ) : ProfileSave
}
