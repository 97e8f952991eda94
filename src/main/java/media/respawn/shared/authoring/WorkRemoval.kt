package media.respawn.shared.authoring

/** What deleting a work version removes: the whole [Work], or only its [LocalEdits]. */
enum class WorkRemoval { Work, LocalEdits }
