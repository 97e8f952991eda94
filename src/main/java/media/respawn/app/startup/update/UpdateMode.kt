package media.respawn.app.startup.update

/** How a store flow runs. Immediate gates the whole app behind the update. Flexible runs behind it. */
enum class UpdateMode { Immediate, Flexible }
