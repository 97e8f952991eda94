package media.respawn.app.authoring

/** Outcome of removing locked drafts. */
enum class LockedDraftsRemoval {
    Removed,

    AccountChanged,

    Failed,
}
